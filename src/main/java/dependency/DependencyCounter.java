package dependency;

/**
 * In-degree counter of one start-up task: how many of the tasks it depends on are not yet
 * sorted (used by TaskSorter's Kahn sort).
 */
public class DependencyCounter {

	private int count;

	public DependencyCounter(int count) {
		this.count = count;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
