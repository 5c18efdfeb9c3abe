package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the game's container contents component (the items a chest item carries): only what this mod calls. */
public record class_9288(List<class_1799> stacks) {
    public static class_9288 method_57493(List<class_1799> stacks) { return new class_9288(List.copyOf(stacks)); }

    /** NBT form: [{slot, item}, ...] for the non-empty slots. */
    static class_2520 toNbt(class_9288 contents) {
        class_2499 out = new class_2499();
        for (int i = 0; i < contents.stacks.size(); i++) {
            if (contents.stacks.get(i).method_7960()) continue;
            class_2487 e = new class_2487();
            e.method_10569("slot", i);
            e.method_10566("item", class_1799.write(contents.stacks.get(i)));
            out.add(e);
        }
        return out;
    }

    static class_9288 fromNbt(class_2520 tag) {
        List<class_1799> stacks = new ArrayList<>();
        for (class_2520 t : (class_2499) tag) {
            class_2487 e = (class_2487) t;
            int slot = e.method_68083("slot", 0);
            while (stacks.size() <= slot) stacks.add(class_1799.field_8037);
            stacks.set(slot, class_1799.read(e.method_10580("item")));
        }
        return method_57493(stacks);
    }
}
