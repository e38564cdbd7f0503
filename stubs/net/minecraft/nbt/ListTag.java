// Stand-in for net.minecraft.nbt.ListTag (Minecraft 1.20.1), written from this mod's calls.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/** A list of tags; read and edited through java.util.List (size, get, set, add, remove, iteration). */
public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();

    /** getString(index): the string at index, or "" when it is out of range or not a string. */
    public String m_128778_(int index) {
        return index >= 0 && index < list.size() && list.get(index) instanceof StringTag s ? s.value : "";
    }

    @Override
    public ListTag m_6426_() {
        ListTag copy = new ListTag();
        for (Tag t : list) copy.list.add(t.m_6426_());
        return copy;
    }

    @Override
    public Tag get(int index) {
        return list.get(index);
    }

    @Override
    public Tag set(int index, Tag tag) {
        return list.set(index, Objects.requireNonNull(tag));
    }

    @Override
    public void add(int index, Tag tag) {
        // Any tag type is accepted here. The game's list holds a single element type and refuses a
        // tag of another type.
        list.add(index, Objects.requireNonNull(tag));
    }

    @Override
    public Tag remove(int index) {
        return list.remove(index);
    }

    @Override
    public int size() {
        return list.size();
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder("[");
        for (int i = 0; i < list.size(); i++) b.append(i == 0 ? "" : ",").append(list.get(i));
        return b.append(']').toString();
    }
}
