/*
 * Checks that ExpressionEvaluator takes variable values from a VariableMap and keeps a negative
 * value's sign.
 */
package shared.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ExpressionEvaluatorTest {

    @Test
    void variablesAreReplacedByTheirValuesAlsoWhenNegative() throws Exception {
        ExpressionEvaluator.VariableMap vars = new ExpressionEvaluator.VariableMap();
        vars.put("a", 1.0);
        vars.put("b", -2.0);
        // b is -2, so a-b is 1 - (-2) = 3.
        assertEquals(3.0, ExpressionEvaluator.evaluate("a-b", vars));
    }
}
