// Stand-in for the platform host's (kd.bos) bill view interface.
package kd.bos.bill;

import kd.bos.form.IFormView;

public interface IBillView extends IFormView {
}
