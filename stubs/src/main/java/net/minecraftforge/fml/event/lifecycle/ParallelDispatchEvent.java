// Stand-in for Forge net.minecraftforge.fml.event.lifecycle.ParallelDispatchEvent (not rebuilt here): only what the mod calls.
package net.minecraftforge.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import net.minecraftforge.eventbus.api.Event;

/** Setup event whose enqueueWork tasks run on the main thread after the event has been posted. */
public class ParallelDispatchEvent extends Event implements net.minecraftforge.fml.event.IModBusEvent {
    private final List<Runnable> work = new ArrayList<>();

    public CompletableFuture<Void> enqueueWork(Runnable task) {
        CompletableFuture<Void> done = new CompletableFuture<>();
        work.add(() -> {
            task.run();
            done.complete(null);
        });
        return done;
    }

    public <T> CompletableFuture<T> enqueueWork(Supplier<T> task) {
        CompletableFuture<T> done = new CompletableFuture<>();
        work.add(() -> done.complete(task.get()));
        return done;
    }

    /** Stand-in helper for the loader: runs the queued tasks in order; returns how many ran. */
    public int runEnqueuedWork() {
        List<Runnable> tasks = new ArrayList<>(work);
        work.clear();
        tasks.forEach(Runnable::run);
        return tasks.size();
    }
}
