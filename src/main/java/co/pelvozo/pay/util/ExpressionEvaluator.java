/*
 * Evaluates an arithmetic string with + - * / and parentheses and returns it formatted to two
 * decimals. calculate first marks unary minus signs with '~'. evaluate then has toPostfix fill the
 * operands stack in postfix order using the operators stack, reverses that stack, and reduces it
 * with a second stack of numbers, applying each operator through DecimalMath. The two stacks are
 * instance state that is never cleared, so each evaluation needs a fresh instance, as calculate
 * creates.
 */
package co.pelvozo.pay.util;

import java.text.DecimalFormat;
import java.util.Collections;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class can be used to evaluate expressions e.g. 1+2, 3*5, etc.
 * The expression is given in String format. The supported operations are,
 * * multiplication
 * / division
 * + addition
 * - subtraction
 */
public class ExpressionEvaluator {
    /**
     * Stack for operands: '1', '60', '3', '+', '90',...
     */
    private Stack<String> operands = new Stack<String>();
    /**
     * Stack for operators: '(', '+', '-',...
     */
    private Stack<Character> operators = new Stack<Character>();
    /**
     * For operator precedence. '*' and '/' has higher precedence than '+' and '-'.
     * Indexed by ASCII code minus 40, covering '(' to '/'.
     * ASCII Key: '(' - 40, ')' - 41, '*' - 42, '+' - 43, ',' - 44, '-' - 45, '.' - 46, '/' - 47
     */
    private int[] precedence = {0 /* ( */, 3 /* ) */, 2 /* * */, 1 /* + */, -1 /* , */, 1 /* - */, 0 /* . */, 2 /* / */};

    /**
     * Operate operands
     *
     * @param operand1
     * @param operand2
     * @param operator
     * @return the result, or an empty string for an unknown operator
     */
    private String applyOperator(String operand1, String operand2, char operator) {

        double result;

        // Operands arrive as decimal strings and go through BigDecimal before becoming a double.
        // An operator without a case here yields an empty string, which fails when later parsed as
        // a number.
        switch (operator) {
            case '+':
                result = DecimalMath.add(operand1, operand2);
                break;
            case '-':
                result = DecimalMath.subtract(operand1, operand2);
                break;
            case '*':
                result = DecimalMath.multiply(operand1, operand2);
                break;
            case '/':
                result = DecimalMath.divide(operand1, operand2);
                break;
            default:
                return "";
        }

        // String.valueOf can give exponent form such as 1.0E-5, which BigDecimal accepts when the
        // result becomes the next operand.
        return String.valueOf(result);
    }



    /**
     * Check if the char is an operator. Supported operators: '(', ')', '+', '-', '*', '/'
     *
     * @param c
     * @return
     */
    private boolean isOperator(char c) {
        return (c == '+' || c == '-' || c == '*' || c == '/' || c == '(' || c == ')');
    }

    /**
     * Call this method to evaluate a mathematical
     * expression.
     *
     * @param expr must be a String
     * @return
     */
    public static String calculate(String expr) {
        // A string of plain digits is returned as is and unformatted, so "5" stays "5" rather than
        // "5.00"; "5.5" still goes through evaluation.
        if (isNumeric(expr)) {
            return expr;
        }
        String result = "NaN";
        ExpressionEvaluator eval = new ExpressionEvaluator();

        double res;
        try {
            res = eval.evaluate(normalizeNegatives(expr));
        } catch (Exception e) {
            // Malformed numbers, a zero divisor, unbalanced parentheses and too few operands all
            // throw and end here as "NaN".
            e.printStackTrace();
            return result;
        }
        // DecimalFormat uses the default locale, whose decimal separator may be a comma; the
        // pattern has no grouping, so the replaceAll below only turns "2,50" into "2.50".
        result = "" + new DecimalFormat("0.00").format(res);
        System.out.println("------->result:conversion:" +res+":"+ result);
        return result.replaceAll(",", ".");
    }

    public static boolean isNumeric(String str){
        // Only ASCII digits match, so signs, dots and spaces make the result false.
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        if( !isNum.matches() ){
            return false;
        }
        return true;
    }

    /**
     * Method to convert infix expression to postfix expression.
     *
     * @param expr
     */
    private void toPostfix(String expr) {

        // ',' is a bottom sentinel: the loops below stop at it, so they never pop the stack empty
        // for balanced input.
        operators.push(',');
        char[] ch = expr.toCharArray();
        char c;
        // numStart and numlen mark the current run of non-operator characters, which may include
        // digits, '.', '~' and exponent letters.
        int numlen = 0, numStart = 0;
        char top;

        for (int i = 0; i < ch.length; i++) {

            c = ch[i];

            if (isOperator(c)) {
                // if c is operator
                if (numlen > 0) {
                    // Each operator ends the pending number. When numlen is 0, as between ')' and
                    // '*', nothing is pushed.
                    operands.push(new String(ch, numStart, numlen));
                }
                top = operators.peek();

                if (c == ')') {

                    // Operators are output until the matching '(', which is then dropped rather
                    // than output.
                    while (operators.peek() != '(') {
                        operands.push(String.valueOf((char) operators.pop()));
                    }
                    operators.pop();

                } else {

                    // Stacked operators of equal or higher precedence are output first, which
                    // keeps left-to-right order: for "8-3+1" the '-' leaves before '+' is pushed,
                    // giving 8 3 - 1 +. '(' is always pushed, and its precedence 0 stops this loop
                    // for any later operator.
                    while ((c != '(' && top != ',' && isNotHigherPrecedence(c, top))) {
                        operands.push(String.valueOf((char) operators.pop()));
                        top = operators.peek();
                    }
                    operators.push(c);

                }

                numStart = i + 1;
                numlen = 0;
            } else {
                numlen++;
            }
        }

        // Pushes the number left after the last operator, if there is one.
        if (numlen > 1 || (numlen == 1 && !isOperator(ch[numStart]))) {
            operands.push(new String(ch, numStart, numlen));
        }

        // Flushes the remaining operators in stack order, leaving the sentinel in place.
        while (operators.peek() != ',') {
            operands.push(String.valueOf((char) operators.pop()));
        }
    }

    /**
     * Marks unary minus signs with '~' so they are not taken as operators.
     */
    private static String normalizeNegatives(String expr) {

        char[] exprChar = expr.toCharArray();
        for (int i = 0; i < exprChar.length; i++) {
            // A '-' at the start, after an operator or '(', or after an exponent E or e is a sign,
            // not subtraction. "3*-2" becomes "3*~2" and "1E-3" becomes "1E~3".
            if (exprChar[i] == '-') {
                if (i == 0) {
                    exprChar[i] = '~';
                } else {
                    char prev = exprChar[i - 1];
                    if (prev == '+' || prev == '-' || prev == '*' || prev == '/' || prev == '(' || prev == 'E' || prev == 'e') {
                        exprChar[i] = '~';
                    }
                }
            }
        }

        // A leading negated group becomes a subtraction from zero: "-(2+3)" turns into "0-(2+3)".
        // For the single character "-" this index is out of range, and calculate returns "NaN".
        if (exprChar[0] == '~' && exprChar[1] == '(') {
            exprChar[0] = '-';
            return "0" + new String(exprChar);
        }
        return new String(exprChar);
    }

    public double evaluate(String expr) {

        String operand1, operand2;
        String operand;
        Stack<String> nums = new Stack<String>();
        toPostfix(expr);

        // Postfix tokens were pushed in order, so after reversal pop returns them first to last.
        Collections.reverse(operands);

        while (!operands.isEmpty()) {

            // Get the last operand(String) added into the stack
            operand = operands.pop();

            // Negative numbers begin with '~', not '-', so only real operators take this branch.
            if (isOperator(operand.charAt(0))) {
                // If operator, then perform operation on last two numbers
                operand2 = nums.pop().replace("~", "-");
                operand1 = nums.pop().replace("~", "-");
                operand = applyOperator(operand1, operand2, operand.charAt(0));
            } else {
                // If the string is number, just replace '~' with '-'
                operand = operand.replace("~", "-");
            }
            nums.push(operand);
        }

        // Return the final answer
        return Double.valueOf(nums.pop());
    }

    /**
     * Checks if the current precedence is the higher.
     *
     * @param curr
     * @param stackTop
     * @return
     */
    public boolean isNotHigherPrecedence(char curr, char stackTop) {
        // precedence is indexed by character code minus 40. Only operators from '(' to '/' reach
        // here, so the index stays within 0 to 7.
        return precedence[stackTop - 40] >= precedence[curr - 40];
    }

}
