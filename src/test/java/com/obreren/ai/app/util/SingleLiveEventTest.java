/*
 * Checks that SingleLiveEvent delivers a set value to an observer registered before setValue, and
 * does not replay it to an observer added afterward. A hand-built lifecycle owner held in RESUMED
 * keeps both observers active.
 */
package com.obreren.ai.app.util;

import static org.junit.Assert.assertEquals;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SingleLiveEventTest {

    /**
     * A minimal LifecycleOwner whose state the test sets directly through its registry, with no
     * activity or fragment.
     */
    static class Owner implements LifecycleOwner {
        final LifecycleRegistry registry = new LifecycleRegistry(this);

        @NonNull
        @Override
        public Lifecycle getLifecycle() {
            return registry;
        }
    }

    @Test
    public void valueIsDeliveredOnceAndNotReplayedToALaterObserver() {
        Owner owner = new Owner();
        // RESUMED makes observers active, so LiveData dispatches to them as soon as they subscribe
        // or a value is set.
        owner.registry.setCurrentState(Lifecycle.State.RESUMED);
        SingleLiveEvent<String> event = new SingleLiveEvent<>();
        List<String> first = new ArrayList<>();
        List<String> later = new ArrayList<>();

        event.observe(owner, first::add);
        event.setValue("saved");
        // A plain LiveData would replay the stored "saved" to this active observer at once; the
        // test expects the empty list instead.
        event.observe(owner, later::add);

        assertEquals(Collections.singletonList("saved"), first);
        assertEquals(Collections.emptyList(), later);
    }
}
