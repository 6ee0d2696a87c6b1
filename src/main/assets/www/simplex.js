/*
 * The simplex method on a tableau, for: maximize z = c·x subject to A·x <= b, x >= 0, b >= 0.
 * Plain ES5, so that an old Android WebView runs it; index.html and index_es.html call solveForm.
 */

// The numbers of one line, or null where a word stands in place of a number.
function parseNumbers(line) {
    var parts = line.replace(/^\s+|\s+$/g, '').split(/\s+/), numbers = [], i;
    for (i = 0; i < parts.length; i++) {
        if (!/^[-+]?(\d+\.?\d*|\.\d+)$/.test(parts[i])) {
            return null;
        }
        numbers.push(parseFloat(parts[i]));
    }
    return numbers;
}

function round(value) {
    return String(Math.round(value * 10000) / 10000);
}

/**
 * objectiveText holds c ("3 5"); constraintsText a constraint a line, its coefficients then its
 * right-hand side ("1 0 4" is x1 <= 4). messages gives the page's words: empty, number, count,
 * negative and unbounded. Returns the text to show: a line for each variable and for z, or a message.
 */
function solveSimplex(objectiveText, constraintsText, messages) {
    var eps = 1e-9, c, n, m, rows = [], lines, t = [], basis = [], i, j, k, row, result = [];
    if (!/\S/.test(objectiveText) || !/\S/.test(constraintsText)) {
        return messages.empty;
    }
    c = parseNumbers(objectiveText);
    if (!c) {
        return messages.number;
    }
    n = c.length;
    lines = constraintsText.split('\n');
    for (i = 0; i < lines.length; i++) {
        if (!/\S/.test(lines[i])) {
            continue;
        }
        row = parseNumbers(lines[i]);
        if (!row) {
            return messages.number;
        }
        if (row.length !== n + 1) {
            return messages.count;
        }
        if (row[n] < 0) {
            return messages.negative;
        }
        rows.push(row);
    }
    m = rows.length;

    // Rows 0..m-1 are the constraints with a slack variable each, row m is the objective (-c);
    // columns 0..n-1 are x, n..n+m-1 the slacks and n+m the right-hand side.
    for (i = 0; i <= m; i++) {
        t.push([]);
        for (j = 0; j <= n + m; j++) {
            t[i].push(0);
        }
    }
    for (i = 0; i < m; i++) {
        for (j = 0; j < n; j++) {
            t[i][j] = rows[i][j];
        }
        t[i][n + i] = 1;
        t[i][n + m] = rows[i][n];
        basis.push(n + i);
    }
    for (j = 0; j < n; j++) {
        t[m][j] = -c[j];
    }

    for (;;) {
        // Bland's rule: the first column that can raise z enters, the first basic variable among
        // the tightest ratios leaves, so that the method never cycles.
        var enter = -1, leave = -1, best = Infinity, ratio, factor;
        for (j = 0; j < n + m && enter < 0; j++) {
            if (t[m][j] < -eps) {
                enter = j;
            }
        }
        if (enter < 0) {
            break;
        }
        for (i = 0; i < m; i++) {
            if (t[i][enter] > eps) {
                ratio = t[i][n + m] / t[i][enter];
                if (ratio < best - eps || (ratio < best + eps && basis[i] < basis[leave])) {
                    best = ratio;
                    leave = i;
                }
            }
        }
        if (leave < 0) {
            return messages.unbounded;
        }
        factor = t[leave][enter];
        for (j = 0; j <= n + m; j++) {
            t[leave][j] /= factor;
        }
        for (i = 0; i <= m; i++) {
            factor = t[i][enter];
            if (i !== leave && factor !== 0) {
                for (j = 0; j <= n + m; j++) {
                    t[i][j] -= factor * t[leave][j];
                }
            }
        }
        basis[leave] = enter;
    }

    for (j = 0; j < n; j++) {
        k = basis.indexOf(j);
        result.push('x' + (j + 1) + ' = ' + round(k < 0 ? 0 : t[k][n + m]));
    }
    result.push('z = ' + round(t[m][n + m]));
    return result.join('\n');
}

// The pages' Solve button: shows in #result what solveSimplex gives for #objective and #constraints.
function solveForm(messages) {
    document.getElementById('result').textContent = solveSimplex(
        document.getElementById('objective').value, document.getElementById('constraints').value, messages);
}
