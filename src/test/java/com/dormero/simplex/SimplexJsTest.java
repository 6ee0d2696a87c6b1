/*
 * Loads the page's JavaScript solver into a fresh Rhino scope and calls its solveSimplex function
 * directly. Each case compares the returned text against results worked out by hand.
 */
package com.dormero.simplex;

import static org.junit.Assert.assertEquals;

import java.io.FileReader;
import org.junit.Test;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;

/** Runs the page's solver, src/main/assets/www/simplex.js, in Rhino. */
public class SimplexJsTest {
    /**
     * The messages object maps each error key to its own name, so the returned string shows which
     * error was reported.
     */
    private static String solve(String objective, String constraints) throws Exception {
        Context context = Context.enter();
        try (FileReader script = new FileReader("src/main/assets/www/simplex.js")) {
            Scriptable scope = context.initStandardObjects();
            context.evaluateReader(scope, script, "simplex.js", 1, null);
            Object messages = context.evaluateString(scope, "({empty: 'empty', number: 'number', count: 'count',"
                + " negative: 'negative', unbounded: 'unbounded'})", "messages", 1, null);
            Function solveSimplex = (Function) scope.get("solveSimplex", scope);
            return (String) solveSimplex.call(context, scope, scope, new Object[] {objective, constraints, messages});
        } finally {
            // Releases the Context entered for this thread, even when evaluation throws.
            Context.exit();
        }
    }

    @Test
    public void findsTheOptimum() throws Exception {
        // The last number in each row is its bound. x1=2, x2=6 meets x1≤4, 2x2≤12 and 3x1+2x2≤18
        // exactly, giving z=3·2+5·6=36.
        assertEquals("x1 = 2\nx2 = 6\nz = 36", solve("3 5", "1 0 4\n0 2 12\n3 2 18"));
    }

    @Test
    public void endsOnADegenerateProblemThatCyclesWithoutBlandsRule() throws Exception {
        // Two rows have a zero bound, so some pivots leave z unchanged. The solver must still end,
        // at z=10·1−9·1=1.
        assertEquals("x1 = 1\nx2 = 0\nx3 = 1\nx4 = 0\nz = 1",
            solve("10 -57 -9 -24", "0.5 -5.5 -2.5 9 0\n0.5 -1.5 -0.5 1 0\n1 0 0 0 1"));
    }

    @Test
    public void reportsAnUnboundedProblem() throws Exception {
        // Only x1−x2≤2 limits the variables, so raising x2 increases x1+x2 without end.
        assertEquals("unbounded", solve("1 1", "1 -1 2"));
    }

    @Test
    public void reportsIllFormedInput() throws Exception {
        assertEquals("empty", solve(" ", "1 0 4"));
        assertEquals("number", solve("3 five", "1 0 4"));
        // The second row has two numbers where three are expected.
        assertEquals("count", solve("3 5", "1 0 4\n1 4"));
        assertEquals("negative", solve("3 5", "1 0 -4"));
    }
}
