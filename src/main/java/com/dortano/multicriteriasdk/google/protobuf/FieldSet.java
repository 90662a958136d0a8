/*
 * Keeps a value per field descriptor for a protobuf message, in a SmallSortedMap ordered by the
 * descriptors' compareTo. A single value is stored as is. A repeated value is stored as an
 * ArrayList that addRepeatedField builds up one element at a time. makeImmutable passes the freeze
 * on to the map.
 */
package com.dortano.multicriteriasdk.google.protobuf;

import java.util.ArrayList;
import java.util.List;

/**
 * 按字段描述保存消息字段值的集合（扩展字段用），字段按编号有序保存在 SmallSortedMap 中。
 */
final class FieldSet<FieldDescriptorType extends FieldSet.FieldDescriptorLite<FieldDescriptorType>> {

    /**
     * 字段描述：编号、是否 repeated、是否 packed；按编号排序。
     */
    public interface FieldDescriptorLite<T extends FieldDescriptorLite<T>> extends Comparable<T> {
        int getNumber();

        boolean isRepeated();

        boolean isPacked();
    }

    private final SmallSortedMap<FieldDescriptorType, Object> fields = SmallSortedMap.newFieldMap(16);

    /**
     * A field counts as present only when a non-null value is stored for it.
     */
    public boolean hasField(FieldDescriptorType descriptor) {
        return fields.get(descriptor) != null;
    }

    public Object getField(FieldDescriptorType descriptor) {
        return fields.get(descriptor);
    }

    public void setField(FieldDescriptorType descriptor, Object value) {
        fields.put(descriptor, value);
    }

    @SuppressWarnings("unchecked")
    public void addRepeatedField(FieldDescriptorType descriptor, Object value) {
        // The first add creates and stores the list and later adds append to it. Any value already
        // stored by setField must therefore be a List, or the cast fails.
        Object existing = fields.get(descriptor);
        List<Object> list;
        if (existing == null) {
            list = new ArrayList<Object>();
            fields.put(descriptor, list);
        } else {
            list = (List<Object>) existing;
        }
        list.add(value);
    }

    public void clearField(FieldDescriptorType descriptor) {
        fields.remove(descriptor);
    }

    public void makeImmutable() {
        fields.makeImmutable();
    }
}
