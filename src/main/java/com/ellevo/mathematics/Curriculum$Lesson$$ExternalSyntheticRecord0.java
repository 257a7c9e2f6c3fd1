package com.ellevo.mathematics;

public final class Curriculum$Lesson$$ExternalSyntheticRecord0 {
    /**
     * Record toString: names are ';'-separated in field order, so {"a", 1} with "id;grade" on
     * Profile gives "Profile[id=a, grade=1]".
     */
    public static String m(Object[] values, Class<?> type, String names) {
        StringBuilder out = new StringBuilder(type.getSimpleName()).append('[');
        String[] fields = names.isEmpty() ? new String[0] : names.split(";");
        for (int i = 0; i < fields.length; i++) {
            if (i > 0) out.append(", ");
            out.append(fields[i]).append('=').append(values[i]);
        }
        return out.append(']').toString();
    }
}
