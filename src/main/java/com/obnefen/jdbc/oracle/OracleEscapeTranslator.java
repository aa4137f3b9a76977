/*
 * Rewrites JDBC escape clauses as Oracle SQL text by string concatenation. getTranslationNeeded
 * returns 2 or 1 for each escape type code. The translate methods build Oracle forms for procedure
 * calls, date and time literals, outer joins and scalar functions. Some results depend on the
 * server version in the OracleImplConnection given to the constructor, so it must be non-null when
 * code 8208 or a timestamp with fractional seconds is handled. Parameter text is copied into the
 * output as given.
 */
package com.obnefen.jdbc.oracle;

import com.obnefen.jdbc.base.BaseCallEscape;
import com.obnefen.jdbc.base.BaseEscapeTranslator;
import com.obnefen.jdbc.base.BaseFunctionEscape;
import com.obnefen.jdbc.base.BaseSQLScanner;
import com.obnefen.jdbc.base.BaseSQLToken;
import com.obnefen.jdbc.base.BaseTimestampEscape;

public class OracleEscapeTranslator extends BaseEscapeTranslator {

    private static String footprint = "$Revision:   3.5.1.0  $";
    /**
     * Used only to read oracleServerVersion.
     */
    private OracleImplConnection oic = null;

    public OracleEscapeTranslator(OracleImplConnection oic) {
        this.oic = oic;
    }

    public int getTranslationNeeded(int escapeType) {
        // Codes not listed also get 2; only 8212 always gives 1, and 8208 gives 1 outside
        // 800000000 to 899999999.
        int translationNeeded = 2;
        switch (escapeType) {
            case 8193:
            case 8194:
            case 8196:
                translationNeeded = 2;
                break;
            case 8200:
                translationNeeded = 2;
                break;
            case 8208:
                // only Oracle 8 servers need this translated
                translationNeeded = ((oic.oracleServerVersion >= 800000000) && (oic.oracleServerVersion < 900000000))
                        ? 2
                        : 1;
                break;
            case 8209:
                translationNeeded = 2;
                break;
            case 8210:
                translationNeeded = 2;
                break;
            case 8212:
                translationNeeded = 1;
                break;
        }
        return translationNeeded;
    }

    /*
     * Inserts Oracle's (+) outer join operator into the join condition.
     */
    public void insertOuterJoinOperator(StringBuffer oldSqlString, int kind) {
        // With kind 1037 the string is unchanged, 1036 marks each '=' and 1035 appends after the
        // scanned condition.
        if (kind == BaseSQLToken.FULL_JOIN)
            return;
        // Quote characters are passed to setup, and the loop stops at the end or at the first
        // token starting with ')'. Only text up to the condition's closing parenthesis is scanned.
        BaseSQLScanner parser = new BaseSQLScanner();
        int loc = 0; /* point after the last parsed token */
        parser.setup(oldSqlString.toString(), '\'', '\"');
        for (BaseSQLToken t = parser.getNextToken(); (t.type != BaseSQLToken.END) && (t.value.charAt(0) != ')'); t = parser.getNextToken()) {
            // loc is the total length of the token values read so far, used as the buffer offset
            // just past the last token.
            loc += t.value.length();
            if (t.value.charAt(0) == '=')
                if (kind == BaseSQLToken.RIGHT_JOIN) {
                    // Inserts before the '=' just counted, then adds the 5 inserted characters to
                    // loc so later offsets stay aligned. If the scanner yields a, = and b from
                    // "a=b", the buffer becomes "a (+) =b".
                    oldSqlString.insert(loc - 1, " (+) ");
                    loc += 5;
                }

        }
        // Only LEFT_JOIN appends here, once, after the last scanned token; with the same tokens
        // "a=b" becomes "a=b (+)".
        if (kind == BaseSQLToken.LEFT_JOIN) oldSqlString.insert(loc, " (+)");
    }

    public String translateCallEscape(BaseCallEscape call) {
        String newSQLCommand = new String("BEGIN ");
        // Worked: procedure p with parameters "?, ?" gives "BEGIN p (?, ?) ; END;", and code 8210
        // gives "BEGIN  ? := p (?, ?) ; END;", binding the result to the first placeholder.
        if (call.getEscapeType() == 8210) newSQLCommand += " ? := ";
        return newSQLCommand + call.getProcedureName() + " (" + call.getAllParameters() + ") ; END;";
    }

    public String translateTimestampEscape(BaseTimestampEscape parsedTimestamp) {
        String newTimestamp;
        switch (parsedTimestamp.getEscapeType()) {
            case 8193:
                // Takes today's date from sysdate and joins it with the given time, so the value
                // falls on the current day.
                newTimestamp = "to_date(to_char(sysdate,'YYYY-MM-DD') || ' ' || '" + parsedTimestamp.getTime() + "','YYYY-MM-DD HH24:MI:SS')";
                break;
            case 8194:
                newTimestamp = "to_date('" + parsedTimestamp.getDate() + "','YYYY-MM-DD')";
                break;
            default:
                String fracString = parsedTimestamp.getSecondsFraction();
                if (fracString != null && fracString.length() > 0) {
                    // Servers at 900000000 or above keep the fraction through the FF format
                    // element.
                    if (oic.oracleServerVersion >= 900000000) {
                        newTimestamp = "to_timestamp('" + parsedTimestamp.getTimestamp() + "'," + "'YYYY-MM-DD HH24:MI:SS.FF')";
                    } else {
                        // servers before 9 have no fractional seconds; drop them with a warning
                        warnings.add(7005);
                        String timeStamp = parsedTimestamp.getTimestamp();
                        // Keeps everything before the last '.', dropping both the point and the
                        // fraction digits.
                        newTimestamp = "to_date('" + timeStamp.substring(0, timeStamp.lastIndexOf(".")) + "'," + "'YYYY-MM-DD HH24:MI:SS')";
                    }
                } else newTimestamp = "to_date('" + parsedTimestamp.getTimestamp() + "'," + "'YYYY-MM-DD HH24:MI:SS')";
        }

        return newTimestamp;
    }

    public String translateFunctionEscape(BaseFunctionEscape parsedFunction) {
        String newFunction;
        switch (parsedFunction.getFunctionType()) {
            case 32:
                // Worked: parameters s, 3, 2, 'x' give substr(s,1,(3)-1) || 'x' || substr(s,
                // (3)+(2)). That is characters 1 and 2 of s, then 'x', then s from character 5 on,
                // replacing 2 characters starting at position 3.
                newFunction = "substr(" + parsedFunction.getParameter(1) + ",1,(" + parsedFunction.getParameter(2) + ")-1) || " +
                        parsedFunction.getParameter(4) + " || substr(" +
                        parsedFunction.getParameter(1) + ", (" + parsedFunction.getParameter(2) + ")+(" +
                        parsedFunction.getParameter(3) + "))";
                break;

            case 14:
                // Built as the reciprocal of tan.
                newFunction = "(1/tan(" + parsedFunction.getAllParameters() + "))";
                break;

            case 7:
                newFunction = "ceil(" + parsedFunction.getAllParameters() + ")";
                break;

            case 63:
                newFunction = "substr(" + parsedFunction.getAllParameters() + ")";
                break;
            case 23:
                newFunction = "to_number(to_char(" + parsedFunction.getAllParameters() + ",'D'))";
                break;
            case 44:
                newFunction = "sysdate";
                break;
            case 30:
                newFunction = "to_number(to_char(" + parsedFunction.getAllParameters() + ",'HH24'))";
                break;
            case 24:
                newFunction = "to_number(to_char(" + parsedFunction.getAllParameters() + ",'DDD'))";
                break;
            case 31:
                newFunction = "nvl(" + parsedFunction.getAllParameters() + ")";
                break;
            case 21:
                newFunction = "to_char(" + parsedFunction.getAllParameters() + ",'fmDay')";
                break;
            case 22:
                newFunction = "to_number(to_char(" + parsedFunction.getAllParameters() + ",'DD'))";
                break;

            case 68:
                newFunction = "upper(" + parsedFunction.getAllParameters() + ")";
                break;

            /* functions with the same name in Oracle */
            case 0:
            case 2:
            case 13:
            case 27:
            case 29:
            case 39:
            case 41:
            case 48:
            case 55:
            case 56:
            case 58:
            case 59:
            case 60:
            case 62:
            case 64:
                // Reuses the escape's own function name in lower case, with the parameters
                // unchanged.
                newFunction = parsedFunction.getFunctionTypeText().toLowerCase() + "(" + parsedFunction.getAllParameters() + ")";
                break;

            case 49:
                newFunction = "to_number(to_char(" + parsedFunction.getAllParameters() + ",'Q'))";
                break;
            case 70:
                newFunction = "to_number(to_char(" + parsedFunction.getAllParameters() + ",'WW'))";
                break;
            case 53:
                newFunction = "replace(" + parsedFunction.getAllParameters() + ")";
                break;
            case 33:
                newFunction = "lower(" + parsedFunction.getAllParameters() + ")";
                break;
            case 67:
                newFunction = "trunc(" + parsedFunction.getAllParameters() + ")";
                break;
            case 15:
                newFunction = "trunc(sysdate,'J')";
                break;
            case 37:
                newFunction = "ln(" + parsedFunction.getAllParameters() + ")";
                break;
            case 46:
                newFunction = "3.14159265358979";
                break;

            case 38:
                newFunction = "log(10," + parsedFunction.getAllParameters() + ")";
                break;
            case 8:
                newFunction = "chr(" + parsedFunction.getAllParameters() + ")";
                break;

            /* escapes where the parameters differ */
            case 11:
                // Joins only the first two parameters with ||; any further parameters are not
                // emitted.
                newFunction = parsedFunction.getParameter(1) + " || " + parsedFunction.getParameter(2);
                break;
            case 12:
                // The second parameter is the type name. Four names are replaced and every other
                // name passes through in lower case, and the output puts the type before the
                // value.
                String OLEDataType = parsedFunction.getParameter(2).toString();
                if (OLEDataType.equals("DECIMAL")) {
                    OLEDataType = "decimal(8,4)";
                } else if (OLEDataType.equals("DOUBLE")) {
                    OLEDataType = "float";
                } else if (OLEDataType.equals("LONGVARCHAR")) {
                    OLEDataType = "text";
                } else if (OLEDataType.equals("LONGVARBINARY")) {
                    OLEDataType = "image";
                }
                newFunction = "convert(" + OLEDataType.toLowerCase() + "," + parsedFunction.getParameter(1) + ")";
                break;
            case 36:
                String from = "1"; /* default */
                // A third parameter, when present, is the start position, otherwise "1". The first
                // two parameters swap places for instr, so ('b', s) gives instr(s,'b',1).
                if (parsedFunction.getParameterCount() >= 3) from = parsedFunction.getParameter(3).toString();
                newFunction = "instr(" + parsedFunction.getParameter(2) + "," + parsedFunction.getParameter(1) +
                        "," + from + ")";
                break;
            case 54:
                // A negative start in substr counts from the end, so this yields the last n
                // characters.
                newFunction = "substr(" + parsedFunction.getParameter(1) + ", -(" + parsedFunction.getParameter(2) + "))";
                break;
            case 34:
                newFunction = "substr(" + parsedFunction.getParameter(1) + ",1," + parsedFunction.getParameter(2) + ")";
                break;

            case 61:
                // Pads a single space out to the given length.
                newFunction = "rpad(' ',"+ parsedFunction.getAllParameters() +")";
                break;
            case 69:
                newFunction = "user";
                break;
            case 35:
                // Trailing blanks are removed before the length is taken.
                newFunction = "length(rtrim(" + parsedFunction.getAllParameters() + "))";
                break;
            case 52:
                newFunction = "rpad(" + parsedFunction.getParameter(1) + ",(" + parsedFunction.getParameter(2) +
                        "*length(rtrim(" + parsedFunction.getParameter(1) + "))),"+parsedFunction.getParameter(1) +")";
                break;
            case 43:
                newFunction = "to_char(" + parsedFunction.getAllParameters() + ",'fmMonth')";
                break;
            case 71:
                newFunction = "to_number(to_char(" + parsedFunction.getAllParameters() + ",'SYYYY'))";
                break;
            case 40:
                newFunction = "to_number(to_char(" + parsedFunction.getAllParameters() + ",'MI'))";
                break;
            case 42:
                newFunction = "to_number(to_char(" + parsedFunction.getAllParameters() + ",'MM'))";
                break;
            case 57:
                newFunction = "to_number(to_char(" + parsedFunction.getAllParameters() + ",'SS'))";
                break;

            default:
                // Codes with no case come back as the original function text, untranslated.
                newFunction = parsedFunction.getFunctionText();
                break;

        } /* switch */

        return newFunction;
    }

}
