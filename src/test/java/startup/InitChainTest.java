/*
 * Checks InitChain ordering with four recording StartupTasks whose dependencies form a small
 * graph: Log has none, Report and UserInfo need Log, and Preload needs UserInfo and Report. Each
 * enabled task appends its simple name to the static ran list and counts down finished. chain()
 * resets both and adds the tasks in reverse of their dependency order, so the order seen comes
 * from the dependencies, not from add order.
 */
package startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanlatec.ttmj.init.appstartfaster.task.StartupTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = com.renvozo.library.application.BaseApplication.class)
public class InitChainTest {

	static final List<String> ran = new CopyOnWriteArrayList<>();
	static CountDownLatch finished;

	abstract static class Recording extends StartupTask {
		@Override
		public void execute() {
			ran.add(getClass().getSimpleName());
			finished.countDown();
		}

		@Override
		public boolean isEnabled() {
			return true;
		}
	}

	static class Log extends Recording {
	}

	static class Report extends Recording {
		@Override
		public List<Class<? extends StartupTask>> getDependencies() {
			return Collections.<Class<? extends StartupTask>>singletonList(Log.class);
		}
	}

	static class UserInfo extends Recording {
		@Override
		public List<Class<? extends StartupTask>> getDependencies() {
			return Collections.<Class<? extends StartupTask>>singletonList(Log.class);
		}

		@Override
		public boolean isEnabled() {
			// UserInfo is disabled and never records, yet Preload still runs although UserInfo is
			// one of its dependencies.
			return false;
		}
	}

	static class Preload extends Recording {
		@Override
		public List<Class<? extends StartupTask>> getDependencies() {
			return Arrays.<Class<? extends StartupTask>>asList(UserInfo.class, Report.class);
		}
	}

	private static InitChain chain() {
		ran.clear();
		// Three, one for each enabled task, so the latch opens only once Log, Report and Preload
		// have all run.
		finished = new CountDownLatch(3);
		return InitChain.create().add(new Preload()).add(new UserInfo()).add(new Report()).add(new Log());
	}

	@Test
	public void runsTasksAfterTheirDependenciesAndSkipsDisabledOnes() {
		chain().build().run();
		// There is no wait here, so the serial run must have executed every task by the time run()
		// returns.
		assertEquals(Arrays.asList("Log", "Report", "Preload"), ran);
	}

	@Test
	public void parallelChainKeepsTheOrder() throws InterruptedException {
		chain().setParallel(true).build().run();
		// The parallel run may finish on other threads, so the test waits up to 5 s before
		// checking the same order.
		assertTrue(finished.await(5, TimeUnit.SECONDS));
		assertEquals(Arrays.asList("Log", "Report", "Preload"), ran);
	}
}
