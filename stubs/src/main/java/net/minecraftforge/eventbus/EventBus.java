// Stand-in for Forge's event bus: posts an event to the listeners of its type, highest priority first.
// A listener added without its type (a method reference) is matched by the cast its bridge makes.
package net.minecraftforge.eventbus;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;

public class EventBus implements IEventBus {
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    @Override
    public <T extends Event> void addListener(Consumer<T> consumer) {
        // Listeners added without a type are tried on each new event class, where Forge reads the
        // type from the consumer when it is added.
        this.add(new Listener(EventPriority.NORMAL, false, null, consumer));
    }

    @Override
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> eventType, Consumer<T> consumer) {
        this.add(new Listener(priority, receiveCanceled, eventType, consumer));
    }

    private void add(Listener listener) {
        List<Listener> sorted = new ArrayList<>(this.listeners);
        sorted.add(listener);
        sorted.sort(Comparator.comparing(Listener::priority));
        this.listeners.clear();
        this.listeners.addAll(sorted);
    }

    @Override
    public boolean post(Event event) {
        for (Listener listener : this.listeners) {
            if (event.isCanceled() && !listener.receiveCanceled) {
                continue;
            }
            listener.offer(event);
        }
        return event.isCanceled();
    }

    private record Listener(EventPriority priority, boolean receiveCanceled, Class<?> eventType, Consumer<?> consumer,
                            Map<Class<?>, Boolean> accepts) {
        Listener(EventPriority priority, boolean receiveCanceled, Class<?> eventType, Consumer<?> consumer) {
            this(priority, receiveCanceled, eventType, consumer, new ConcurrentHashMap<>());
        }

        @SuppressWarnings("unchecked")
        void offer(Event event) {
            if (this.eventType != null) {
                if (this.eventType.isInstance(event)) {
                    ((Consumer<Event>) this.consumer).accept(event);
                }
                return;
            }
            if (Boolean.FALSE.equals(this.accepts.get(event.getClass()))) {
                return;
            }
            try {
                ((Consumer<Event>) this.consumer).accept(event);
                this.accepts.put(event.getClass(), true);
            } catch (ClassCastException exception) {
                String message = String.valueOf(exception.getMessage());
                // Example: a Consumer<TickEvent> offered a FMLClientSetupEvent fails its bridge
                // cast, so that class is marked false and skipped after.
                if (this.accepts.containsKey(event.getClass()) || !message.startsWith("class " + event.getClass().getName() + " cannot be cast")) {
                    throw exception;
                }
                this.accepts.put(event.getClass(), false);
            }
        }
    }
}
