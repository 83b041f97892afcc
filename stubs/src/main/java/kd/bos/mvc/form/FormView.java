// Stand-in for the platform host's (kd.bos) form view: the form's model, controls (from its
// metadata), page cache and plug-ins, and the event dispatch of opening, user actions and
// operations. It records what a user would see: messages in order, shown forms, enabled states.
// The public methods after "host-side calls" are the stand-in's own: the user's part, for tests
// and the example.
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.ImportDataEventArgs;
import kd.bos.entity.datamodel.events.InitImportDataEventArgs;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.MessageTypes;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.control.TreeEntryGrid;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.host.Convert;
import kd.bos.host.FormMetadata;
import kd.bos.host.Host;
import kd.bos.host.Store;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.bill.BillModel;

public class FormView implements IFormView {
    private final FormShowParameter showParameter;
    private final FormMetadata metadata;
    private final BillModel model;
    private final Map<String, Control> controls = new LinkedHashMap<>();
    private final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private final PageCache pageCache = new PageCache();
    private final List<Message> messages = new ArrayList<>();
    private final List<FormShowParameter> shownForms = new ArrayList<>();
    private final Map<String, Boolean> enabled = new HashMap<>();
    private ConfirmCallBackListener waitingConfirm;
    private FormView parent;
    private Object returnData;
    private boolean closed;

    /** What the user sees of one message: its kind (message, tip, error, confirm) and text. */
    public static class Message {
        public final String kind;
        public final String text;
        public final String detail;

        Message(String kind, String text, String detail) {
            this.kind = kind;
            this.text = text;
            this.detail = detail;
        }

        @Override
        public String toString() {
            return kind + ": " + text + (detail == null ? "" : " / " + detail);
        }
    }

    private static class PageCache implements IPageCache {
        private final Map<String, String> values = new HashMap<>();

        @Override
        public String get(String key) {
            return values.get(key);
        }

        @Override
        public void put(String key, String value) {
            values.put(key, value);
        }

        @Override
        public void remove(String key) {
            values.remove(key);
        }
    }

    public FormView(FormShowParameter showParameter, String entityId, boolean list) {
        this.showParameter = showParameter;
        this.metadata = FormMetadata.get(entityId);
        this.model = new BillModel(this, metadata.getEntityType());
        addControls(metadata.getEntityType());
        metadata.getControls().forEach((key, kind) -> controls.put(key, control(key, kind)));
        for (String className : metadata.getPlugins(list)) {
            try {
                AbstractFormPlugin plugin = (AbstractFormPlugin) Class.forName(className).getDeclaredConstructor().newInstance();
                plugin.setView(this);
                plugins.add(plugin);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create plug-in " + className, e);
            }
        }
    }

    private void addControls(DynamicObjectType type) {
        for (IDataEntityProperty p : type.getProperties()) {
            String key = p.getName();
            if (p instanceof EntryProp) {
                controls.put(key, ((EntryProp) p).isTree() ? new TreeEntryGrid(key, this) : new EntryGrid(key, this));
                addControls(((EntryProp) p).getItemType());
            } else if (DynamicProperty.BASEDATA.equals(((DynamicProperty) p).getKind())) {
                controls.putIfAbsent(key, new BasedataEdit(key, this));
            } else if (DynamicProperty.MULTI.equals(((DynamicProperty) p).getKind())) {
                controls.putIfAbsent(key, new MulBasedataEdit(key, this));
            } else {
                controls.putIfAbsent(key, new FieldEdit(key, this));
            }
        }
    }

    /** An extra control: "label", "billlist" (or "billlist:entity" for another entity's list), else plain. */
    private Control control(String key, String kind) {
        if ("label".equals(kind)) {
            return new Label(key, this);
        }
        if (kind.startsWith("billlist")) {
            return new BillList(key, this, kind.contains(":") ? kind.substring(kind.indexOf(':') + 1) : getEntityId());
        }
        return new Control(key, this);
    }

    /** Opening: initialize, registerListener, the data (new or loaded), then binding. */
    public void open() {
        EventObject event = new EventObject(this);
        plugins.forEach(AbstractFormPlugin::initialize);
        plugins.forEach(plugin -> plugin.registerListener(event));
        beforeLoadData();
        loadData();
        bindData();
        controls.values().stream().filter(c -> c instanceof BillList).forEach(c -> ((BillList) c).bindData());
    }

    protected void beforeLoadData() {
    }

    protected void loadData() {
        model.createNewData();
        EventObject event = new EventObject(this);
        plugins.forEach(plugin -> plugin.afterCreateNewData(event));
    }

    protected void bindData() {
        EventObject event = new EventObject(this);
        plugins.forEach(plugin -> plugin.beforeBindData(event));
        plugins.forEach(plugin -> plugin.afterBindData(event));
    }

    protected void addControl(Control control) {
        controls.put(control.getKey(), control);
    }

    public List<AbstractFormPlugin> getPlugins() {
        return plugins;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return (T) controls.get(key);
    }

    @Override
    public BillModel getModel() {
        return model;
    }

    @Override
    public String getEntityId() {
        return metadata.getFormId();
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return showParameter;
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    @Override
    public void showMessage(String message) {
        messages.add(new Message("message", message, null));
    }

    /**
     * The message type is ignored here and the message is kept as a plain message, while the
     * platform shows the box in the style of the given type.
     */
    @Override
    public void showMessage(String message, String detail, MessageTypes type) {
        messages.add(new Message("message", message, detail));
    }

    @Override
    public void showTipNotification(String message) {
        messages.add(new Message("tip", message, null));
    }

    @Override
    public void showErrorNotification(String message) {
        messages.add(new Message("error", message, null));
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmTypes types, ConfirmCallBackListener callBack) {
        messages.add(new Message("confirm", message, null));
        waitingConfirm = callBack;
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        shownForms.add(parameter);
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        for (String key : keys) {
            enabled.put(key, enable);
        }
    }

    @Override
    public void setEnable(Boolean enable, int rowIndex, String... keys) {
        for (String key : keys) {
            enabled.put(key + "#" + rowIndex, enable);
        }
    }

    /**
     * These updateView overloads do nothing in this stub, while the platform sends the model's
     * current values to the client here.
     */
    @Override
    public void updateView() {
    }

    @Override
    public void updateView(String key) {
    }

    @Override
    public void updateView(String key, int rowIndex) {
    }

    /**
     * beforeDoOperation with a FormOperate; unless cancelled the operation runs (save, submit,
     * audit, unaudit, delete, refresh, draw and the entry operations; other keys do nothing), then
     * afterDoOperation.
     */
    @Override
    public boolean invokeOperation(String operateKey) {
        FormOperate operate = new FormOperate(operateKey, metadata.getOperationType(operateKey));
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate);
        plugins.forEach(plugin -> plugin.beforeDoOperation(before));
        if (before.isCancel()) {
            return false;
        }
        runOperation(operateKey);
        AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(operate, operateKey);
        plugins.forEach(plugin -> plugin.afterDoOperation(after));
        return true;
    }

    protected void runOperation(String operateKey) {
        DynamicObject data = model.getDataEntity();
        if (Host.runOperation(data, operateKey)) {
            model.setDataChanged(false);
        } else if ("refresh".equals(operateKey) && Store.toLong(data.getPkValue()) != 0) {
            model.setDataEntity(Store.load(getEntityId(), data.getPkValue()));
            bindData();
        } else if ("draw".equals(operateKey)) {
            draw();
        } else {
            runEntryOperation(operateKey);
        }
    }

    /** Shows the list of the source bills of the first rule that targets this form; the rows picked convert into it. */
    private void draw() {
        List<JSONObject> rules = Convert.rulesTo(getEntityId());
        if (rules.isEmpty()) {
            return;
        }
        JSONObject rule = rules.get(0);
        ListShowParameter list = ShowFormHelper.createShowListForm(rule.getString("source"), true);
        list.setCloseCallBack(new CloseCallBack(new AbstractFormPlugin() {
            @Override
            public void closedCallBack(ClosedCallBackEvent e) {
                if (e.getReturnData() instanceof ListSelectedRowCollection) {
                    drawRows(rule, (ListSelectedRowCollection) e.getReturnData());
                }
            }
        }, "draw"));
        showForm(list);
    }

    /** The converted rows, with their link rows, are appended to the open bill, which binds again. */
    private void drawRows(JSONObject rule, ListSelectedRowCollection picked) {
        String entry = rule.getString("targetEntry");
        DynamicObjectCollection rows = model.getDataEntity().getDynamicObjectCollection(entry);
        for (DynamicObject target : Convert.push(rule.getString("source"), getEntityId(), picked)) {
            for (DynamicObject row : target.getDynamicObjectCollection(entry)) {
                rows.add(row);
                row.set("seq", rows.size());
            }
        }
        model.setDataChanged(true);
        bindData();
    }

    /**
     * newentry, insertentry, copyentryrow (of the selected row), previousentry and nextentry on
     * the grid of the form's first entry (no selection: the first row has the focus); the row they
     * reach is selected. Other keys do nothing.
     */
    private void runEntryOperation(String operateKey) {
        EntryProp entry = (EntryProp) metadata.getEntityType().getProperties().stream()
                .filter(p -> p instanceof EntryProp).findFirst().orElse(null);
        if (entry == null) {
            return;
        }
        String key = entry.getName();
        int[] selected = this.<EntryGrid>getControl(key).getSelectRows();
        int row = selected.length > 0 ? selected[0] : -1;
        int count = model.getEntryRowCount(key);
        switch (operateKey) {
            case "newentry":
                row = model.insertRows(key, count, 1, 0L, null)[0];
                break;
            case "insertentry":
                Object pid = row >= 0 && entry.isTree() ? model.getEntryRowEntity(key, row).get("pid") : 0L;
                row = model.insertRows(key, row >= 0 ? row : count, 1, pid, null)[0];
                break;
            case "copyentryrow":
                if (row < 0) {
                    return;
                }
                row = model.insertRows(key, count, 1, null, model.getEntryRowEntity(key, row))[0];
                break;
            case "previousentry":
                row = Math.max(row - 1, 0);
                break;
            case "nextentry":
                row = Math.min(Math.max(row, 0) + 1, count - 1);
                break;
            default:
                return;
        }
        if (row >= 0) {
            selectRows(key, row);
        }
    }

    @Override
    public void returnDataToParent(Object returnData) {
        this.returnData = returnData;
    }

    /** Closes the form; the form that showed it with a call-back is told, with the returned data. */
    @Override
    public void close() {
        closed = true;
        CloseCallBack callBack = showParameter.getCloseCallBack();
        if (parent != null && callBack != null) {
            callBack.getPlugin().closedCallBack(new ClosedCallBackEvent(parent, callBack.getActionId(), returnData));
        }
    }

    // ---- host-side calls: what the user does and sees ----

    public List<Message> getMessages() {
        return messages;
    }

    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }

    /** The last form this one showed, or null. */
    public FormShowParameter getShownForm() {
        return shownForms.isEmpty() ? null : shownForms.get(shownForms.size() - 1);
    }

    /** The enabled state last set on a field or control, null when never set. */
    public Boolean isEnabled(String key) {
        return enabled.get(key);
    }

    public Boolean isEnabled(String key, int rowIndex) {
        return enabled.get(key + "#" + rowIndex);
    }

    public boolean isClosed() {
        return closed;
    }

    public Object getReturnData() {
        return returnData;
    }

    public void selectRows(String gridKey, int... rows) {
        this.<EntryGrid>getControl(gridKey).selectRows(rows);
    }

    public void clickRow(String gridKey, int row) {
        this.<EntryGrid>getControl(gridKey).rowClick(row);
    }

    public void clickHyperLink(String gridKey, String fieldName, int row) {
        this.<EntryGrid>getControl(gridKey).hyperLinkClick(fieldName, row);
    }

    public void clickControl(String key) {
        getControl(key).click();
    }

    /** A toolbar item whose operation key is the item key. */
    public void clickItem(String itemKey) {
        ItemClickEvent event = new ItemClickEvent(this, itemKey, itemKey);
        new ArrayList<>(plugins).forEach(plugin -> plugin.itemClick(event));
    }

    /** Adds a row to an entry; in a tree entry it is a child of the given row (-1: a top row). */
    public int addRow(String entryKey, int parentRowIndex) {
        return model.addRows(entryKey, 1, parentRowIndex)[0];
    }

    /** The F7 button of a base data field: the list to show, or null when a plug-in cancelled it. */
    public ListShowParameter clickF7(String fieldKey, int rowIndex) {
        BasedataEdit edit = getControl(fieldKey);
        DynamicProperty property = model.getProperty(fieldKey);
        ListShowParameter parameter = ShowFormHelper.createShowListForm(property.getBaseEntityId(),
                DynamicProperty.MULTI.equals(property.getKind()));
        BeforeF7SelectEvent event = new BeforeF7SelectEvent(edit, rowIndex, property, parameter);
        new ArrayList<>(edit.getBeforeF7SelectListeners()).forEach(listener -> listener.beforeF7Select(event));
        if (event.isCancel()) {
            return null;
        }
        showForm(parameter);
        return parameter;
    }

    /** Answers the confirm box waiting for an answer. */
    public void answerConfirm(MessageBoxResult result) {
        ConfirmCallBackListener callBack = waitingConfirm;
        waitingConfirm = null;
        callBack.getPlugin().confirmCallBack(new MessageBoxClosedEvent(this, callBack.getCallBackId(), result));
    }

    /** Closes the last shown form with the data it returns (a list: its selected rows). */
    public void closeShownForm(Object returnData) {
        CloseCallBack callBack = getShownForm().getCloseCallBack();
        if (callBack != null) {
            callBack.getPlugin().closedCallBack(new ClosedCallBackEvent(this, callBack.getActionId(), returnData));
        }
    }

    /** Opens the last shown form as its own view, whose close tells this one. */
    public FormView openShownForm() {
        // Custom parameters reach the form through JSON, so a collection comes as a list.
        getShownForm().getCustomParams().replaceAll((key, value) -> value instanceof java.util.Collection
                ? new ArrayList<>((java.util.Collection<?>) value) : value);
        FormView child = Host.create(getShownForm());
        child.parent = this;
        child.open();
        return child;
    }

    /**
     * Import: initImportData with the source rows, then per source row a new bill filled from it
     * (entries from lists of rows, base data by key or by {"number": ...}), afterImportData, and
     * a save unless a plug-in cancelled. Gives each bill's event.
     */
    public List<ImportDataEventArgs> importData(List<Map<String, Object>> sourceDataList) {
        InitImportDataEventArgs init = new InitImportDataEventArgs(this, sourceDataList);
        plugins.forEach(plugin -> plugin.initImportData(init));
        List<ImportDataEventArgs> results = new ArrayList<>();
        for (Map<String, Object> sourceData : sourceDataList) {
            model.createNewData();
            fill(model.getDataEntity(), sourceData);
            ImportDataEventArgs event = new ImportDataEventArgs(this, sourceData);
            plugins.forEach(plugin -> plugin.afterImportData(event));
            if (!event.isCancel()) {
                Store.save(model.getDataEntity());
            }
            results.add(event);
        }
        return results;
    }

    @SuppressWarnings("unchecked")
    private static void fill(DynamicObject target, Map<String, Object> source) {
        for (Map.Entry<String, Object> value : source.entrySet()) {
            DynamicProperty property = (DynamicProperty) target.getDataEntityType().findProperty(value.getKey());
            if (property == null) {
                continue;
            }
            if (property instanceof EntryProp && value.getValue() instanceof List) {
                DynamicObjectCollection rows = target.getDynamicObjectCollection(value.getKey());
                for (Object row : (List<Object>) value.getValue()) {
                    DynamicObject added = rows.addNew();
                    added.set("seq", rows.size());
                    fill(added, (Map<String, Object>) row);
                }
            } else if (DynamicProperty.BASEDATA.equals(property.getKind()) && value.getValue() != null) {
                Object key = value.getValue();
                DynamicObject baseData = key instanceof Map ? Host.findByNumber(property.getBaseEntityId(),
                        String.valueOf(((Map<String, Object>) key).get("number")))
                        : Store.load(property.getBaseEntityId(), key);
                target.set(value.getKey(), baseData);
            } else {
                target.set(value.getKey(), value.getValue());
            }
        }
    }

    /** The user closes the form: beforeClosed, then closed unless a plug-in cancelled. */
    public BeforeClosedEvent userClose() {
        BeforeClosedEvent event = new BeforeClosedEvent(this);
        plugins.forEach(plugin -> plugin.beforeClosed(event));
        if (!event.isCancel()) {
            close();
        }
        return event;
    }
}
