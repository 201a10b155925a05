// Stand-in of the Minecraft server (not a rebuilt server): the host that runs RxHeadSteal in its build and tests.
package standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/** Runs tasks on server ticks: the next tick at the earliest, timers again every period. */
class Scheduler implements BukkitScheduler {
    private final List<Task> tasks = new ArrayList<>();
    private long tick;
    private int nextId = 1;

    final class Task implements BukkitTask {
        private final int id = nextId++;
        private final Plugin owner;
        private final Runnable body;
        private final long period;
        private long due;
        private boolean cancelled;

        Task(Plugin owner, Runnable body, long delay, long period) {
            this.owner = owner;
            this.body = body;
            this.period = period;
            this.due = tick + Math.max(1, delay);
        }

        @Override
        public int getTaskId() {
            return id;
        }

        @Override
        public Plugin getOwner() {
            return owner;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public void cancel() {
            cancelled = true;
        }
    }

    private Task add(Plugin plugin, Runnable body, long delay, long period) {
        Task task = new Task(plugin, body, delay, period);
        tasks.add(task);
        return task;
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return add(plugin, task, 0, -1);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return add(plugin, task, delay, -1);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return add(plugin, task, delay, Math.max(1, period));
    }

    /** No threads on the stand-in: an asynchronous task runs on the next tick too. */
    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        return add(plugin, task, 0, -1);
    }

    @Override
    public void cancelTask(int taskId) {
        tasks.stream().filter(t -> t.id == taskId).forEach(Task::cancel);
    }

    @Override
    public void cancelTasks(Plugin plugin) {
        tasks.stream().filter(t -> t.owner == plugin).forEach(Task::cancel);
    }

    long currentTick() {
        return tick;
    }

    /** One tick: every task due now runs, in the order of when it was due and then scheduled. */
    void tick() {
        tick++;
        List<Task> due = new ArrayList<>();
        for (Task t : tasks) {
            if (!t.cancelled && t.due <= tick) {
                due.add(t);
            }
        }
        due.sort(Comparator.comparingLong((Task t) -> t.due).thenComparingInt(t -> t.id));
        for (Task t : due) {
            if (t.cancelled) {
                continue;
            }
            try {
                t.body.run();
            } catch (RuntimeException e) {
                ServerImpl.get().error("Task #" + t.id + " for " + t.owner.getName() + " generated an exception", e);
            }
            if (t.period > 0) {
                t.due = tick + t.period;
            } else {
                t.cancelled = true;
            }
        }
        tasks.removeIf(t -> t.cancelled);
    }
}
