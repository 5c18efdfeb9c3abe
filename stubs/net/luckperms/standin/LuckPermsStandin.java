package net.luckperms.standin;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import net.fabricmc.api.ModInitializer;
import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.model.user.User;
import net.luckperms.api.model.user.UserManager;

/**
 * Stand-in for the LuckPerms mod's provider side (the API is the real net.luckperms:api jar).
 * Its entrypoint registers a LuckPerms whose user manager loads plain users (an id and a name); only what
 * this mod calls is answered, anything else throws UnsupportedOperationException.
 */
public class LuckPermsStandin implements ModInitializer {
    /** The users loaded so far, by id. */
    public static final Map<UUID, User> USERS = new ConcurrentHashMap<>();

    @Override public void onInitialize() {
        UserManager users = proxy(UserManager.class, (m, a) -> switch (m.getName()) {
            case "loadUser" -> CompletableFuture.completedFuture(USERS.computeIfAbsent((UUID) a[0],
                    id -> user(id, a.length > 1 ? (String) a[1] : null)));
            default -> null;
        });
        LuckPerms api = proxy(LuckPerms.class, (m, a) -> m.getName().equals("getUserManager") ? users : null);
        try {
            Method register = LuckPermsProvider.class.getDeclaredMethod("register", LuckPerms.class);
            register.setAccessible(true);
            register.invoke(null, api);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot register the LuckPerms stand-in", e);
        }
    }

    private static User user(UUID id, String name) {
        return proxy(User.class, (m, a) -> switch (m.getName()) {
            case "getUniqueId" -> id;
            case "getUsername" -> name;
            default -> null;
        });
    }

    private interface Answer { Object apply(Method m, Object[] args); }

    /** An implementation of type answering by method name; a null answer means not supported. */
    private static <T> T proxy(Class<T> type, Answer answer) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (self, m, args) -> {
            Object[] a = args == null ? new Object[0] : args;
            switch (m.getName()) {
                case "toString": return type.getSimpleName() + " stand-in";
                case "hashCode": return System.identityHashCode(self);
                case "equals": return self == a[0];
                default:
                    Object r = answer.apply(m, a);
                    if (r == null) throw new UnsupportedOperationException(type.getSimpleName() + "." + m.getName());
                    return r;
            }
        }));
    }
}
