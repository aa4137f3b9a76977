/*
 * Builds JDBC column metadata for one Oracle result column from its native type code and the sizes
 * the server describes. The constructor first resets the inherited fields. It then copies the
 * name, nullability and character-set values, and a switch on the native code sets the
 * java.sql.Types value, type name, precision, scale, display size and flags. The public data, len
 * and indicator fields are not set here.
 */
package com.obnefen.jdbc.oracle;

import com.obnefen.jdbc.base.BaseColumn;
import com.obnefen.util.UtilTransliterator;

import java.sql.Types;

/*
 * Describes a single Oracle result column.
 */

public class OracleColumn extends BaseColumn {

    private static String footprint = "$Revision:   3.11.1.0  $";
    /**
     * Native type code that the constructor's switch maps; a code without a case gets the type
     * name "unknown".
     */
    public int OCINativeType;
    public byte[] data;
    public int len;
    public int indicator;
    public int charSetId;
    public int charSetForm;
    public UtilTransliterator transliterator;

    /**
     * Passes character-set id and form 0 and decodePrecAndScale false. The national character
     * halving therefore never applies, and a float-marked number becomes DOUBLE with precision 15.
     */
    public OracleColumn(int OCINativeType, String name, int oracleDefineSize, int oraclePrecision, int oracleScale,
                        int nullable, UtilTransliterator transliterator) {
        this(OCINativeType, name, oracleDefineSize, oraclePrecision, oracleScale, nullable, 0, 0, false, transliterator);
    }

    public OracleColumn(int OCINativeType,
                        String name,
                        int oracleDefineSize,
                        int oraclePrecision,
                        int oracleScale,
                        int nullable,
                        int charSetId,
                        int charSetForm,
                        boolean decodePrecAndScale, // derive precision and scale for float columns
                        UtilTransliterator transliterator
    ) {
        // Must run before any assignment so the switch only overrides defaults. Cases that leave a
        // field alone keep whatever initializeFields gave it; binary_float and binary_double, for
        // example, set no precision or display size.
        super.initializeFields();
        this.OCINativeType = OCINativeType;
        // Any positive value counts as nullable, and zero or negative as not; the rowid case later
        // forces 0 whatever was passed.
        this.isNullable = (nullable > 0) ? 1 : 0;
        this.name = name;
        this.label = name; // no aliases
        this.charSetId = charSetId;
        this.charSetForm = charSetForm;
        this.transliterator = transliterator;

        switch (OCINativeType) {
            case 96:
                super.setType(Types.CHAR);
                super.typeName = "char";
                // two bytes per character for national character set columns
                if (this.charSetId == 2000 && this.charSetForm == 2)
                    oracleDefineSize /= 2;
                // A size of zero or below is reported as 1, so char precision and display size are
                // never under 1.
                this.precision = oracleDefineSize < 1 ? 1 : oracleDefineSize;
                this.displaySize = this.precision;
                this.scale = 0;
                this.isCaseSensitive = true;
                this.isSigned = false;
                break;
            case 1:
                super.setType(Types.VARCHAR);
                super.typeName = "varchar2";
                // two bytes per character for national character set columns
                if (this.charSetId == 2000 && this.charSetForm == 2)
                    oracleDefineSize /= 2;
                this.precision = oracleDefineSize < 1 ? 1 : oracleDefineSize;
                this.displaySize = this.precision;
                this.scale = 0;
                this.isCaseSensitive = true;
                this.isSigned = false;
                break;
            case 2:
                // A plain number always ends as DECIMAL; a float-marked number is DECIMAL only
                // when decodePrecAndScale is true, and DOUBLE otherwise.
                boolean isDecimal = decodePrecAndScale;
                if (oraclePrecision != 0 && oracleScale == -127) {
                    // scale -127 marks a floating point number
                    super.typeName = "float";
                    if (decodePrecAndScale) {
                        // The cast truncates: 126 gives 37.93, reported as 37. Scale -127 is kept,
                        // so the display size below becomes 37 + 1 = 38, then 38 - (-127) = 165.
                        this.precision = (int) ((oraclePrecision) * 0.30103); // binary to decimal digits
                        this.scale = -127;
                    } else {
                        this.precision = 15;
                        this.scale = 0;
                    }
                } else {
                    super.typeName = "number";
                    this.precision = oraclePrecision;
                    this.scale = oracleScale;
                    isDecimal = true;
                }

                if (isDecimal) {
                    super.setType(Types.DECIMAL);
                    // Worked: precision 10 and scale 2 give 11, then 12; precision 5 and scale -3
                    // give 6, then 9; precision 0 gives 22 before any scale adjustment.
                    this.displaySize = precision == 0 ? 22 : precision + 1;   // 22 when no precision is declared
                    if (scale > 0) this.displaySize++;                  // Decimal point if there are decimals
                    if (scale < 0) this.displaySize -= scale;           // Decimal point and trailing zeroes
                } else {
                    super.setType(Types.DOUBLE);
                    // Precision stays 15 from the branch above; the display size is a fixed 25.
                    this.displaySize = 25;
                }
                break;
            case 100:
                super.setType(Types.REAL);
                super.typeName = "binary_float";
                break;
            case 101:
                super.setType(Types.DOUBLE);
                super.typeName = "binary_double";
                break;
            case 8:
                super.setType(Types.LONGVARCHAR);
                super.typeName = "long";
                // Unbounded types report Integer.MAX_VALUE for both precision and display size.
                this.precision = Integer.MAX_VALUE;
                this.displaySize = Integer.MAX_VALUE;
                this.scale = 0;
                this.isCaseSensitive = true;
                this.isSigned = false;
                this.isSearchable = 1;
                break;
            case 24:
                super.setType(Types.LONGVARBINARY);
                super.typeName = "long raw";
                this.precision = Integer.MAX_VALUE;
                this.displaySize = Integer.MAX_VALUE;
                this.scale = 0;
                this.isSigned = false;
                this.isSearchable = 1;
                break;
            case 23:
                super.setType(Types.VARBINARY);
                super.typeName = "raw";
                // Unlike char and varchar2 there is no clamp, so a zero define size gives
                // precision 0.
                this.precision = oracleDefineSize;
                // Two display characters per byte, e.g. 16 bytes give 32.
                this.displaySize = this.precision * 2;
                this.scale = 0;
                this.isSigned = false;
                break;
            case 12:
                super.setType(Types.TIMESTAMP);
                super.typeName = "date";
                this.precision = 19; // "yyyy-mm-dd hh:mm:ss"
                this.scale = 0;
                this.displaySize = 19;
                this.isSigned = false;
                break;
            case 11:
            case 104:
                super.setType(Types.VARCHAR);
                super.typeName = "rowid";
                // Both codes 11 and 104 land here and are forced non-nullable and not writable,
                // whatever nullable flag was passed.
                this.isNullable = 0;
                this.precision = 18;
                this.displaySize = 18;
                this.scale = 0;
                this.isSigned = false;
                this.isWritable = false;
                this.isCaseSensitive = true;
                break;
            case 112:
                super.setType(Types.CLOB);
                super.typeName = "clob";
                this.precision = Integer.MAX_VALUE;
                this.displaySize = Integer.MAX_VALUE;
                this.scale = 0;
                this.isCaseSensitive = true;
                this.isSigned = false;
                this.isSearchable = 1;
                break;
            case 113:
                super.setType(Types.BLOB);
                super.typeName = "blob";
                this.precision = Integer.MAX_VALUE;
                this.displaySize = Integer.MAX_VALUE;
                this.scale = 0;
                this.isSigned = false;
                this.isSearchable = 1;
                break;
            case 114:
                super.setType(Types.BLOB);
                super.typeName = "bfile";
                this.precision = Integer.MAX_VALUE;
                this.displaySize = Integer.MAX_VALUE;
                this.scale = 0;
                this.isSigned = false;
                this.isSearchable = 1;
                // bfile is the only large-object case marked not writable.
                this.isWritable = false;
                break;
            case 180:
                super.setType(Types.TIMESTAMP);
                super.typeName = "timestamp";
                // Adds a point plus the fraction digits: scale 6 gives 19 + 1 + 6 = 26, and scale
                // 0 gives 19. The two other timestamp cases use the same formula.
                this.precision = 19 + (oracleScale > 0 ? 1 : 0) + oracleScale;
                this.scale = oracleScale;
                this.displaySize = this.precision;
                this.isSigned = false;
                break;
            case 181:
                super.setType(Types.TIMESTAMP);
                super.typeName = "timestamp with time zone";
                this.precision = 19 + (oracleScale > 0 ? 1 : 0) + oracleScale;
                this.scale = oracleScale;
                this.displaySize = this.precision;
                this.isSigned = false;
                break;
            case 231:
                super.setType(Types.TIMESTAMP);
                super.typeName = "timestamp with local time zone";
                this.precision = 19 + (oracleScale > 0 ? 1 : 0) + oracleScale;
                this.scale = oracleScale;
                this.displaySize = this.precision;
                this.isSigned = false;
                break;
            case 2007:
                super.setType(Types.CLOB);
                // Code 2007 gets the same CLOB settings as clob, only with a different type name.
                super.typeName = "XMLTYPE";
                this.precision = Integer.MAX_VALUE;
                this.displaySize = Integer.MAX_VALUE;
                this.scale = 0;
                this.isCaseSensitive = true;
                this.isSigned = false;
                this.isSearchable = 1;
                break;
            default:
                // No setType call here, so the JDBC type stays at the initializeFields default;
                // only the name changes.
                this.typeName = "unknown";
                break;
        } /* switch */
    } /* Constructor */
}
