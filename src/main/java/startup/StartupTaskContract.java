package startup;

import com.lanlatec.ttmj.init.appstartfaster.task.StartupTask;

import java.util.List;
import java.util.concurrent.Executor;

/**
 * What InitChain asks of a start-up task besides running it: where it runs, at which thread
 * priority, and which tasks must finish before it.
 */
public interface StartupTaskContract {

	Executor getExecutor();

	int priority();

	List<Class<? extends StartupTask>> getDependencies();

	boolean runsOnMainThread();
}
