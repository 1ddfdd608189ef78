package com.prilenix;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.react.LazyReactPackage;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.queue.ReactQueueConfiguration;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.ViewManager;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Plays React Native's JS side, which cannot run here: it finds the app's module and view
 * managers in the packages of the app's ReactNativeHost, calls @ReactMethods with a Promise,
 * and records what the module emits through RCTDeviceEventEmitter. The main looper, where the
 * engine posts its tick checks, is pumped while waiting.
 */
public class JsSide {

    /** One event emitted to JS. */
    public static final class Event {
        public final String name;
        public final ReadableMap data;

        Event(String name, ReadableMap data) {
            this.name = name;
            this.data = data;
        }

        @Override
        public String toString() {
            return name + " " + data;
        }
    }

    /** The settled state of one promise. */
    public static final class Outcome implements Promise {
        public boolean resolved;
        public Object value;
        public Throwable error;
        public String message;

        boolean settled() {
            // Settled means resolved or holding a message or an error; a reject carrying neither
            // still reads as pending.
            return resolved || message != null || error != null;
        }

        /** Like the bridge's Arguments.fromJavaArgs, takes only the types JS can receive. */
        @Override
        public void resolve(Object value) {
            // A Long, or any other type, throws at the resolve call, inside the module's method.
            if (!(value == null || value instanceof Boolean || value instanceof Integer || value instanceof Double
                    || value instanceof Float || value instanceof String || value instanceof ReadableMap
                    || value instanceof ReadableArray)) {
                throw new RuntimeException("Cannot convert argument of type " + value.getClass());
            }
            this.resolved = true;
            this.value = value;
        }

        /**
         * The reject code is not kept; only the message and the error are recorded.
         */
        @Override public void reject(String code, String message) { this.message = message; }
        @Override public void reject(String code, Throwable e) { this.error = e; }
        @Override public void reject(String code, String message, Throwable e) { this.message = message; this.error = e; }
        @Override public void reject(String message) { this.message = message; }
        @Override public void reject(Throwable e) { this.error = e; }

        @Override
        public String toString() {
            return resolved ? "resolved " + value : settled() ? "rejected " + error + " " + message : "pending";
        }
    }

    /** A @ReactMethod call, given the promise to settle. */
    public interface BridgeCall {
        void invoke(AndroidMidiPlayerModule player, Promise promise);
    }

    /** A condition to pump the main looper for. */
    public interface Condition {
        boolean holds();
    }

    public final ReactApplicationContext context;
    public final AndroidMidiPlayerModule player;
    private final List<Event> events = new ArrayList<>();
    /**
     * Where Android's clock was last moved to; pumpFor advances it by the real time passed since.
     */
    private long clock = System.currentTimeMillis();

    public JsSide() {
        context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        // The context gets the proxy CatalystInstance, so what the module emits ends in record().
        context.initializeWithInstance(catalystInstance());
        player = (AndroidMidiPlayerModule) nativeModule("AndroidMidiPlayer");
        // Called by hand, as React Native would do after creating the module.
        player.initialize();
    }

    /**
     * The packages the app's ReactNativeHost hands to React Native.
     */
    @SuppressWarnings("unchecked")
    public static List<ReactPackage> appPackages() throws Exception {
        // The cast fails unless the running application implements ReactApplication.
        ReactNativeHost host = ((ReactApplication) RuntimeEnvironment.getApplication()).getReactNativeHost();
        // getPackages is protected, so reflection calls the host's own list, the one React Native
        // is given.
        Method getPackages = ReactNativeHost.class.getDeclaredMethod("getPackages");
        getPackages.setAccessible(true);
        return (List<ReactPackage>) getPackages.invoke(host);
    }

    /**
     * React Native's own lazy packages make their modules only when JS first asks for them, so
     * only the others are asked here.
     */
    private NativeModule nativeModule(String name) {
        try {
            for (ReactPackage reactPackage : appPackages()) {
                if (reactPackage instanceof LazyReactPackage) continue;
                for (NativeModule module : reactPackage.createNativeModules(context)) {
                    // First match wins; each lookup builds fresh instances, so two lookups give
                    // two modules.
                    if (module.getName().equals(name)) return module;
                }
            }
        } catch (Exception e) {
            // Reflection failures become test failures instead of checked exceptions.
            throw new AssertionError(e);
        }
        throw new AssertionError("No native module " + name);
    }

    public ViewManager viewManager(String name) throws Exception {
        for (ReactPackage reactPackage : appPackages()) {
            // Lazy packages are skipped for the same reason as in nativeModule.
            if (reactPackage instanceof LazyReactPackage) continue;
            for (ViewManager manager : reactPackage.createViewManagers(context)) {
                if (manager.getName().equals(name)) return manager;
            }
        }
        throw new AssertionError("No view manager " + name);
    }

    /**
     * Returns the promise as it stands when the method returns; anything settled later shows only
     * if the caller looks again.
     */
    public Outcome call(BridgeCall call) {
        Outcome outcome = new Outcome();
        call.invoke(player, outcome);
        return outcome;
    }

    /** Calls and expects the promise to resolve. */
    public Object ok(BridgeCall call) {
        Outcome outcome = call(call);
        // A rejected and a still-pending promise both fail here.
        if (!outcome.resolved) throw new AssertionError("Expected a resolved promise, got " + outcome);
        return outcome.value;
    }

    /**
     * Shares the lock with record(), and returns a copy, so the list a test reads does not change
     * under it.
     */
    public synchronized List<Event> events(String name) {
        List<Event> named = new ArrayList<>();
        for (Event event : events) {
            // A null name selects every event.
            if (name == null || event.name.equals(name)) named.add(event);
        }
        return named;
    }

    /** The locations reported to JS, as "measure:beat". */
    public List<String> locations() {
        List<String> locations = new ArrayList<>();
        for (Event event : events("locationChange")) {
            locations.add(event.data.getString("measure") + ":" + event.data.getInt("beat"));
        }
        return locations;
    }

    /** The tempos reported to JS, as "newTempo/asWritten". */
    public List<String> tempos() {
        List<String> tempos = new ArrayList<>();
        for (Event event : events("tempoChange")) {
            // Example: a factor of 1.1 on a written 475 is reported as "522.0/475.0".
            tempos.add(event.data.getDouble("newTempo") + "/" + event.data.getDouble("asWritten"));
        }
        return tempos;
    }

    public synchronized void clearEvents() {
        events.clear();
    }

    /** Pumps the main looper until the condition holds; fails after timeoutMs. */
    public void pumpUntil(Condition condition, long timeoutMs) {
        // Wall-clock timeout, checked between pumps of about 2 ms, so it can overrun by one pump.
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out; events: " + events(null));
            }
            pumpFor(2);
        }
    }

    /** Pumps until an event of that name has been emitted count times. */
    public void pumpUntilEvent(final String name, final int count) {
        pumpUntil(new Condition() {
            @Override
            public boolean holds() {
                // At least count, so events past the count still satisfy it.
                return events(name).size() >= count;
            }
        }, 10000);
    }

    /** Pumps until the location has been reported. */
    public void pumpUntilLocation(final String location) {
        pumpUntil(new Condition() {
            @Override
            public boolean holds() {
                // Any earlier report of the location satisfies this; clear the events first to
                // wait for a fresh one.
                return locations().contains(location);
            }
        }, 10000);
    }

    /** Pumps the main looper, moving Android's clock on with the real one. */
    public void pumpFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        // do-while: the looper is pumped at least once, even for 0 ms.
        do {
            long now = System.currentTimeMillis();
            // Android's clock moves by the real time since the last pump, so posts delayed by the
            // engine run when they are due. Example: 5 ms elapsed runs everything due within those
            // 5 ms.
            shadowOf(Looper.getMainLooper()).idleFor(now - clock, TimeUnit.MILLISECONDS);
            clock = now;
            try {
                // Sleeping lets real time pass even when nothing on the looper was due.
                Thread.sleep(1);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (System.currentTimeMillis() < end);
    }

    /** Prints each event as it is emitted. */
    public boolean echo;

    private synchronized void record(String name, Object data) {
        if (echo) System.out.println("event " + name + " " + data);
        // Emitted data is cast to ReadableMap; anything else throws ClassCastException here.
        events.add(new Event(name, (ReadableMap) data));
    }

    /**
     * The bridge's stand-in: its JS modules are a recording RCTDeviceEventEmitter; it has no
     * queues, since nothing here runs on React Native's threads.
     */
    private CatalystInstance catalystInstance() {
        final DeviceEventManagerModule.RCTDeviceEventEmitter emitter =
                new DeviceEventManagerModule.RCTDeviceEventEmitter() {
                    @Override
                    public void emit(String eventName, Object data) {
                        record(eventName, data);
                    }
                };
        // Every method of this queue configuration returns null.
        final ReactQueueConfiguration queues = (ReactQueueConfiguration) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {ReactQueueConfiguration.class},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        return null;
                    }
                });
        return (CatalystInstance) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {CatalystInstance.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        // Any JS module asked for gets the emitter, whatever interface was
                        // requested.
                        if (method.getName().equals("getJSModule")) return emitter;
                        if (method.getName().equals("getReactQueueConfiguration")) return queues;
                        // Boolean methods answer false, since a proxy returning null for a
                        // primitive return type throws NullPointerException.
                        if (method.getReturnType() == boolean.class) return false;
                        return null;
                    }
                });
    }
}
