package shared.util;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

/**
 * Wrapper für ScriptEngine zur Auswertung mathematischer Ausdrücke.
 */
public class ExpressionEvaluator {

    public static final String[] FUNCTIONS = { "acos", "asin", "atan", "ceil", "cos", "deg", "floor", "log", "pi", "pow", "rad", "round", "sin", "sqr", "sqrt", "tan" };
    private static final String VARIABLE_PATTERN = "[A-Za-z][A-Za-z0-9]*";
    /**
     * Tokens are whitespace, numbers (group 1, e.g. "12", "3.", ".5", "1e-3"), identifiers (group
     * 2) and single operator characters. Anything else, such as ';', '[' or a quote, fails the
     * check.
     */
    private static final Pattern TOKEN_PATTERN = Pattern.compile(
            "\\s+"
            + "|([0-9]+(?:\\.[0-9]*)?(?:[eE][+-]?[0-9]+)?|\\.[0-9]+(?:[eE][+-]?[0-9]+)?)"
            + "|(" + VARIABLE_PATTERN + ")"
            + "|[-+*/%^(),<>=!&|?:~]");
    
    private ExpressionEvaluator() {
        
    }
    
    /**
     * Wertet einen mathematischen Ausdruck ohne Variablen aus.
     * 
     * @param expr
     * @return Ergebnis des Ausdrucks
     * @throws ClassCastException
     * @throws ScriptException
     */
    public static double evaluate(String expr) throws ClassCastException, ScriptException {
        return evaluate(expr, null);
    }
    
    /**
     * Wertet einen mathematischen Ausdruck mit Variablen aus.
     * 
     * @param expr
     * @param vars
     * @return Ergebnis des Ausdrucks
     * @throws ClassCastException
     * @throws ScriptException
     */
    public static double evaluate(String expr, VariableMap vars) throws ClassCastException, ScriptException {
        ScriptEngineManager manager = new ScriptEngineManager();
        // This returns null when the runtime provides no JavaScript engine.
        ScriptEngine engine = manager.getEngineByName("js");
        // The check runs before substitution, so identifiers are validated as written.
        checkExpression(expr, vars);
        Object result = engine.eval(javaScriptFunctions(insertVariables(expr, vars)));
        
        // Engines box numbers in different types, and all are widened to double. A boolean result,
        // e.g. from "1<2", throws ClassCastException.
        if (result instanceof Double)
            return (double)result;
        else if (result instanceof Float)
            return (float)result;
        else if (result instanceof Integer)
            return (int)result;
        else if (result instanceof Long)
            return (long)result;
        else
            throw new ClassCastException();
    }
    
    /**
     * Prüft eine Zeichenkette, ob es eine eingebaute Funktion eines mathematischen
     * Ausdrucks ist, und spiegelt das ansonsten wieder.
     * 
     * @param name
     * @return true wenn es eine vordefinierte Funktion oder eine Variable ist
     */
    public static boolean isVariable(String name) {
        for (String func : FUNCTIONS)
            if (func.equalsIgnoreCase(name))
                return true;
        
        // Besides function names, any letter followed by letters or digits counts.
        return name.matches("^" + VARIABLE_PATTERN + "$");
    }
    
    private static boolean containsIgnoreCase(String what, String text) {
        return what.toLowerCase().contains(text.toLowerCase());
    }
    
    /**
     * Prüft, dass ein Ausdruck nur aus Zahlen, Operatoren, Klammern,
     * vordefinierten Funktionen und bekannten Variablen besteht.
     * 
     * @param expr
     * @param vars
     * @throws ScriptException
     */
    private static void checkExpression(String expr, VariableMap vars) throws ScriptException {
        Matcher m = TOKEN_PATTERN.matcher(expr);
        int pos = 0;
        
        while (pos < expr.length()) {
            m.region(pos, expr.length());
            
            if (!m.lookingAt())
                throw new ScriptException("Ungültiges Zeichen an Position " + (pos + 1));
            
            String name = m.group(2);
            // Function names pass in any case, variables only by exact key.
            if (name != null && !isFunction(name) && (vars == null || !vars.containsKey(name)))
                throw new ScriptException("Unbekannter Bezeichner: " + name);
            
            // Every alternative consumes at least one character, so pos always advances.
            pos = m.end();
        }
    }
    
    private static boolean isFunction(String name) {
        for (String func : FUNCTIONS)
            if (func.equalsIgnoreCase(name))
                return true;
        
        return false;
    }
    
    /**
     * Ersetzt die Variablennamen eines Ausdrucks durch ihre Werte.
     * 
     * @param text
     * @param vars
     * @return der veränderte mathematische Ausdruck
     */
    private static String insertVariables(String text, VariableMap vars) {
        if (vars != null) {
            Pattern p = Pattern.compile("(" + VARIABLE_PATTERN + ")");
            Matcher m = p.matcher(text);
            StringBuffer sb = new StringBuffer();
            
            while (m.find()) {
                // Names not in vars, such as function names, stay untouched.
                if (vars.containsKey(m.group(1))) {
                    Double value = vars.get(m.group(1));
                    // Parentheses keep a negative value intact, e.g. "a-b" with b = -3 becomes
                    // "a-(-3.0)", not "a--3.0".
                    m.appendReplacement(sb, "(" + value + ")");
                }
            }
            
            m.appendTail(sb);
            
            text = sb.toString();
        }
        
        return text;
    }
    
    /**
     * Setzt die Funktionsnamen auf die Funktionen von Math in JavaScript um.
     * 
     * @param script
     * @return das ausführbare Skript
     */
    private static String javaScriptFunctions(String script) {
        for (String func : FUNCTIONS)
            if (func.equals("pi"))
                script = script.replaceAll("(?i)pi", "Math.PI");
            else
                script = script.replaceAll("(?i)\\b" + func + "\\(", "Math." + func + "(");

        // Winkel vom Bogenmaß in Grad
        if (containsIgnoreCase(script, "deg("))
            script = toDegrees() + "\n"  + script;
        
        // Winkel von Grad in Bogenmaß
        if (containsIgnoreCase(script, "rad("))
            script = toRadians() + "\n" + script;

        // Quadrat einer Zahl
        if (containsIgnoreCase(script, "sqr("))
            script = toSquare() + "\n" + script;
        
        if (!script.endsWith(";"))
            script += ";";
        
        return script;
    }
    
    private static String toDegrees() {
        return "Math.deg = function(radians) { return radians / Math.PI * 180; };";
    }
    
    private static String toRadians() {
        return "Math.rad = function(degrees) { return degrees / 180 * Math.PI; };";
    }

    private static String toSquare() {
        return "Math.sqr = function(base) { return base * base; };";
    }
    
    /**
     * Zuordnung von Variablennamen zu ihren Werten.
     */
    public static class VariableMap extends HashMap<String, Double> {

        private static final long serialVersionUID = 0L;
        
    }
    
}
