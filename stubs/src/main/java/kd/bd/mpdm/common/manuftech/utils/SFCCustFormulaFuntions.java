// Stand-in for the master data app's (kd.bd.mpdm) custom functions of activity formulas.
package kd.bd.mpdm.common.manuftech.utils;

public class SFCCustFormulaFuntions {
    // TODO(plans and reports issue): the functions that activity formulas call.
}
