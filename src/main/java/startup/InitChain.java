package startup;

import android.os.Process;

import com.lanlatec.ttmj.init.appstartfaster.executor.AppStartExecutor;
import com.lanlatec.ttmj.init.appstartfaster.task.StartupTask;
import com.lanlatec.ttmj.init.appstartfaster.util.StartupLog;
import com.lanlatec.ttmj.init.appstartfaster.util.TaskSorter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Chain of start-up tasks: create(), add the tasks, build() sorts them after the tasks they depend
 * on (TaskSorter), run()/start() runs them. A task waits for the tasks it depends on; a task whose
 * isEnabled() is false is not executed but still releases the tasks that depend on it.
 * <ul>
 * <li>parallel: tasks run on their own executor (main-thread tasks on the calling thread)</li>
 * <li>async: the tasks run one after another on the start-up thread pool</li>
 * <li>otherwise: one after another on the calling thread</li>
 * </ul>
 */
public class InitChain {

	private final List<StartupTask> tasks = new ArrayList<>();
	private final HashMap<Class<? extends StartupTask>, StartupTask> taskMap = new HashMap<>();
	private final HashMap<Class<? extends StartupTask>, List<Class<? extends StartupTask>>> childMap = new HashMap<>();
	private List<StartupTask> sortedTasks;
	private boolean parallel;
	private boolean async;
	private boolean debug;

	public static InitChain create() {
		return new InitChain();
	}

	public InitChain setParallel(boolean parallel) {
		this.parallel = parallel;
		return this;
	}

	public InitChain setAsync(boolean async) {
		this.async = async;
		return this;
	}

	public InitChain setDebug(boolean debug) {
		this.debug = debug;
		return this;
	}

	public InitChain add(StartupTask task) {
		tasks.add(task);
		return this;
	}

	public InitChain addTask(StartupTask task) {
		return add(task);
	}

	public InitChain build() {
		sortedTasks = TaskSorter.sortByDependency(tasks, taskMap, childMap);
		return this;
	}

	public void start() {
		run();
	}

	public void run() {
		if (parallel) {
			List<StartupTask> mainThreadTasks = new ArrayList<>();
			for (final StartupTask task : sortedTasks) {
				if (task.runsOnMainThread()) {
					mainThreadTasks.add(task);
				} else {
					task.getExecutor().execute(new Runnable() {
						@Override
						public void run() {
							Process.setThreadPriority(task.priority());
							runTask(task);
						}
					});
				}
			}
			for (StartupTask task : mainThreadTasks) {
				runTask(task);
			}
		} else if (async) {
			AppStartExecutor.getInstance().getThreadPool().execute(new Runnable() {
				@Override
				public void run() {
					runAll();
				}
			});
		} else {
			runAll();
		}
	}

	private void runAll() {
		for (StartupTask task : sortedTasks) {
			runTask(task);
		}
	}

	private void runTask(StartupTask task) {
		task.awaitDone();
		try {
			if (task.isEnabled()) {
				long startTime = System.currentTimeMillis();
				task.execute();
				StartupLog.logWhenEnabled(debug, task.getClass().getSimpleName() + " " + (System.currentTimeMillis() - startTime) + "ms");
			}
		} finally {
			for (Class<? extends StartupTask> child : childMap.get(task.getClass())) {
				taskMap.get(child).markDone();
			}
		}
	}
}
