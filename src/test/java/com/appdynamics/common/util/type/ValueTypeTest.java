package com.appdynamics.common.util.type;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class ValueTypeTest {

    @Test
    void castsGiveTheValueOrNull() {
        assertEquals(42, ValueType.INTEGER.cast(" 42 "));
        assertNull(ValueType.INTEGER.cast("42.5"));
        assertEquals(42.5, ValueType.DOUBLE.cast("42.5"));
        assertEquals(Boolean.FALSE, ValueType.BOOLEAN.cast("False"));
        assertNull(ValueType.BOOLEAN.cast("yes"));
        assertEquals(" as is ", ValueType.UNKNOWN.cast(" as is "));
        assertNull(ValueType.LONG.cast(null));
    }

    @Test
    void timestampsAreReadWithTheirFormatOrAsIsoOrEpochMillis() {
        assertEquals(1700000000123L, ValueType.TIMESTAMP.cast("2023-11-14 22:13:20.123 +0000", "yyyy-MM-dd HH:mm:ss.SSS Z"));
        assertEquals(1700000000123L, ValueType.TIMESTAMP.cast("2023-11-14T22:13:20.123Z"));
        assertEquals(1700000000123L, ValueType.TIMESTAMP.cast("1700000000123"));
        assertNull(ValueType.TIMESTAMP.cast("14/11/2023", "yyyy-MM-dd"));
    }
}
