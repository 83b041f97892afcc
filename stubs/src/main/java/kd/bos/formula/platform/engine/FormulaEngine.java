// Stand-in for the platform host's (kd.bos) formula engine: a dotted path from a variable
// (om_processreport.sumentry.qty) reads through the object and the first row of each entry on its
// way; the arithmetic, and the registered functions called by name, go to commons-jexl3.
package kd.bos.formula.platform.engine;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.jexl3.JexlBuilder;
import org.apache.commons.jexl3.MapContext;
import org.apache.commons.jexl3.introspection.JexlPermissions;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class FormulaEngine {
    private static final Pattern PATH = Pattern.compile("\\b([A-Za-z_]\\w*)((?:\\.[A-Za-z_]\\w*)+)");
    private static final List<Object> FUNCTIONS = new ArrayList<>();

    public static synchronized void registerFunctions(Object... functions) {
        for (Object function : functions) {
            FUNCTIONS.removeIf(known -> known.getClass() == function.getClass());
            FUNCTIONS.add(function);
        }
    }

    public static synchronized Object runFormula(String formula, Map<String, Object> variables) {
        MapContext context = new MapContext();
        variables.forEach(context::set);
        Matcher matcher = PATH.matcher(formula);
        StringBuffer expression = new StringBuffer();
        int n = 0;
        while (matcher.find()) {
            String replacement = matcher.group();
            if (variables.containsKey(matcher.group(1))) {
                replacement = "_path" + n++;
                context.set(replacement, read(variables.get(matcher.group(1)), matcher.group(2).substring(1).split("\\.")));
            }
            matcher.appendReplacement(expression, Matcher.quoteReplacement(replacement));
        }
        matcher.appendTail(expression);
        Map<String, Object> namespaces = new HashMap<>();
        FUNCTIONS.forEach(function -> namespaces.put(null, function));
        Object result = new JexlBuilder().permissions(JexlPermissions.UNRESTRICTED).strict(true).silent(false)
                .namespaces(namespaces).create()
                .createExpression(expression.toString()).evaluate(context);
        return result instanceof Number && !(result instanceof BigDecimal) ? new BigDecimal(result.toString()) : result;
    }

    private static Object read(Object value, String[] path) {
        for (String name : path) {
            if (value instanceof DynamicObjectCollection) {
                value = ((DynamicObjectCollection) value).isEmpty() ? null : ((DynamicObjectCollection) value).get(0);
            }
            if (!(value instanceof DynamicObject)) {
                throw new IllegalArgumentException("No value at " + name);
            }
            value = ((DynamicObject) value).get(name);
        }
        return value;
    }
}
