// Stand-in for the platform host's (kd.bos) formula engine.
package kd.bos.formula.platform.engine;

import java.util.Map;

public class FormulaEngine {
    public static void registerFunctions(Object... functions) {
        // TODO(plans and reports issue): keep the functions a formula may call.
    }

    public static Object runFormula(String formula, Map<String, Object> variables) {
        // TODO(plans and reports issue): evaluate through a served expression package.
        throw new UnsupportedOperationException("TODO(plans and reports issue): formulas");
    }
}
