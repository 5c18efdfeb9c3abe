package standin;

import java.util.stream.Collectors;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2378;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_5455;
import net.minecraft.class_7924;
import net.minecraft.class_9290;
import net.minecraft.class_9334;

/** Stand-in client helpers: items by id, and a stack as one console line (id, count, custom name, lore). */
final class Items {
    static class_1792 byId(String id) {
        class_1792 item = class_5455.INSTANCE.method_30530(class_7924.field_41197).method_63535(class_2960.method_60654(id));
        if (item == null) throw new IllegalArgumentException("Unknown item " + id);
        return item;
    }

    static String describe(class_1799 stack) {
        StringBuilder b = new StringBuilder()
                .append(class_2378.of(class_7924.field_41197).method_10221(stack.method_7909()))
                .append(' ').append(stack.method_7947());
        class_2561 name = stack.method_58694(class_9334.field_49631);
        if (name != null) b.append(" \"").append(name.getString()).append('"');
        class_9290 lore = stack.method_58694(class_9334.field_49632);
        if (lore != null) {
            b.append(" [").append(lore.comp_2400().stream().map(class_2561::getString).collect(Collectors.joining(" | "))).append(']');
        }
        return b.toString();
    }
}
