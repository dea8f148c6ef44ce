/*
 * Converts loosely typed values into boxed primitives, strings or byte arrays without throwing on
 * bad input. Each getAs method checks for null first, then for the types it can convert directly,
 * and parses CharSequence text. An unparsable or unsupported value gets a fallback: zero for the
 * numeric types except Byte, null for Byte and byte[], false for Boolean, and an empty string for
 * String.
 */
package com.renvozo.openad.common.util;

import java.util.Arrays;

public final class ObjectUtils {

    private ObjectUtils() {
    }

    public static boolean equals(Object val1, Object val2) {
        // True when both are the same reference, including when both are null, or when
        // val1.equals(val2); a null val1 with a non-null val2 gives false without calling equals.
        boolean eq = val1 == val2 || (val1 != null && val1.equals(val2));
        return eq;
    }

    public static Boolean getAsBoolean(Object val) {
        if (val == null) {
            return Boolean.FALSE;
        }
        if (val instanceof Boolean) {
            return (Boolean) val;
        }
        if (val instanceof CharSequence) {
            // Boolean.valueOf accepts only "true" in any letter case, so "yes" or "1" give false.
            return Boolean.valueOf(val.toString());
        }
        if (val instanceof Number) {
            // Numbers are truncated to int first, so 0.5 counts as false and 2 as true.
            return ((Number) val).intValue() != 0;
        }
        return Boolean.FALSE;
    }

    public static Byte getAsByte(Object val) {
        if (val == null) {
            return null;
        }
        if (val instanceof Number) {
            // Narrowing keeps only the low 8 bits, so 300 becomes 44; unparsable text or an
            // unsupported type returns null here, not zero.
            return ((Number) val).byteValue();
        }
        if (val instanceof CharSequence) {
            try {
                return Byte.valueOf(val.toString());
            } catch (NumberFormatException ignored) {
                LogUtils.printStackTrace(ignored);
            }
        }
        return null;
    }

    public static byte[] getAsByteArray(Object val) {
        if (val == null) {
            return null;
        }
        if (val instanceof byte[]) {
            // The same array reference is returned, so writes through it change the caller's
            // value.
            return (byte[]) val;
        }
        return null;
    }

    public static Double getAsDouble(Object val) {
        if (val == null) {
            return 0.0;
        }
        if (val instanceof Number) {
            return ((Number) val).doubleValue();
        }
        if (val instanceof CharSequence) {
            try {
                return Double.valueOf(val.toString());
            } catch (NumberFormatException ignored) {
                LogUtils.printStackTrace(ignored);
            }
        }
        return 0.0;
    }

    public static Float getAsFloat(Object val) {
        if (val == null) {
            return 0.0f;
        }
        if (val instanceof Number) {
            return ((Number) val).floatValue();
        }
        if (val instanceof CharSequence) {
            try {
                return Float.valueOf(val.toString());
            } catch (NumberFormatException ignored) {
                LogUtils.printStackTrace(ignored);
            }
        }
        return 0.f;
    }

    public static Integer getAsInteger(Object val) {
        if (val == null) {
            return 0;
        }
        if (val instanceof Number) {
            // Non-integer numbers are truncated, e.g. 3.9 gives 3, while the text "3.9" fails
            // Integer parsing and falls back to 0.
            return ((Number) val).intValue();
        }
        if (val instanceof CharSequence) {
            try {
                return Integer.valueOf(val.toString());
            } catch (NumberFormatException ignored) {
                LogUtils.printStackTrace(ignored);
            }
        }
        return 0;
    }

    public static Long getAsLong(Object val) {
        long l = 0;
        if (val == null) {
            return l;
        }
        if (val instanceof Number) {
            return ((Number) val).longValue();
        }
        if (val instanceof CharSequence) {
            try {
                return Long.valueOf(val.toString());
            } catch (NumberFormatException ignored) {
                LogUtils.printStackTrace(ignored);
            }
        }
        return l;
    }

    public static Short getAsShort(Object val) {
        if (val == null) {
            return (short) 0;
        }
        if (val instanceof Number) {
            return ((Number) val).shortValue();
        }
        if (val instanceof CharSequence) {
            try {
                return Short.valueOf(val.toString());
            } catch (NumberFormatException ignored) {
                LogUtils.printStackTrace(ignored);
            }
        }
        return (short) 0;
    }

    public static String getAsString(Object val) {
        return val != null ? val.toString() : "";
    }

    public static int hash(Object... values) {
        // Arrays.hashCode combines the arguments in order, so hash(a, b) and hash(b, a) usually
        // differ; a null entry contributes 0.
        return Arrays.hashCode(values);
    }

}
