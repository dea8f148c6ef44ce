/*
 * Orders startup tasks so that every task comes after all tasks it lists as dependencies, using
 * Kahn's in-degree method. It also fills the two caller-supplied maps as outputs: class to task
 * instance, and class to the classes that depend on it. It throws on a duplicate task class or
 * when a cycle leaves tasks unordered.
 */
package com.lanlatec.ttmj.init.appstartfaster.util;

import com.lanlatec.ttmj.StringDecoder;
import com.lanlatec.ttmj.init.appstartfaster.task.StartupTask;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;

import dependency.DependencyCounter;

/**
 * 任务排序器
 * <p>
 * 使用Kahn算法实现拓扑排序，根据任务间依赖关系对任务进行排序。
 * 拓扑排序可以确保每个任务的依赖任务都在自身之前执行。
 * </p>
 * 对外接口包含
 *	sortByDependency(List<StartupTask> startTaskList, HashMap<Class<? extends StartupTask>, StartupTask> taskHashMap, HashMap<Class<? extends StartupTask>, List<Class<? extends StartupTask>>> taskChildHashMap): List<StartupTask>
 *
 */
public class TaskSorter {

	/**
	 * 根据依赖关系排序任务
	 * <p>
	 * 使用Kahn算法（基于入度）进行拓扑排序
	 * </p>
	 *
	 * @param startTaskList 任务列表
	 * @param taskHashMap 任务类与任务实例的映射
	 * @param taskChildHashMap 任务类与子任务列表的映射
	 * @return List<StartupTask> 排序后的任务列表
	 */
	public static List<StartupTask> sortByDependency(List<StartupTask> startTaskList, HashMap<Class<? extends StartupTask>, StartupTask> taskHashMap, HashMap<Class<? extends StartupTask>, List<Class<? extends StartupTask>>> taskChildHashMap) {
		List<StartupTask> sortList = new ArrayList<>();
		HashMap<Class<? extends StartupTask>, DependencyCounter> taskInDegreesHashMap = new HashMap<>();
		Deque<Class<? extends StartupTask>> zeroInDegreesQueue = new ArrayDeque<>();
		for (StartupTask startupTask : startTaskList) {
			// Two instances of the same class in the list throw, because classes are the keys of
			// every map.
			if (taskInDegreesHashMap.containsKey(startupTask.getClass())) {
				throw new RuntimeException(StringDecoder.decode(new byte[] {}, new byte[] {}) + startupTask.getClass());
			} else {
				taskHashMap.put(startupTask.getClass(), startupTask);
				// The in-degree is the number of listed dependencies; a class listed twice counts
				// twice, and is decremented twice below, so the result stays consistent.
				taskInDegreesHashMap.put(startupTask.getClass(), new DependencyCounter(startupTask.getDependencies() == null ? 0 : startupTask.getDependencies().size()));
				taskChildHashMap.put(startupTask.getClass(), new ArrayList<Class<? extends StartupTask>>());
				if (taskInDegreesHashMap.get(startupTask.getClass()).getCount() == 0) {
					// Tasks with no dependencies are ordered first, in list order.
					zeroInDegreesQueue.offer(startupTask.getClass());
				}
			}
		}

		for (StartupTask startupTask : startTaskList) {
			if (startupTask.getDependencies() != null) {
				for (Class<? extends StartupTask> clazz : startupTask.getDependencies()) {
					// Every dependency must itself be in startTaskList; otherwise its child list
					// is null and add throws.
					List<Class<? extends StartupTask>> cls = taskChildHashMap.get(clazz);
					cls.add(startupTask.getClass());
				}
			}
		}

		// FIFO order. For example, A has no deps, B depends on A, and C depends on A and B:
		// degrees are 0, 1, 2. Popping A brings B to 0 and C to 1; popping B brings C to 0, giving
		// A, B, C.
		while (!zeroInDegreesQueue.isEmpty()) {
			Class<? extends StartupTask> clazz = zeroInDegreesQueue.poll();
			sortList.add(taskHashMap.get(clazz));
			List<Class<? extends StartupTask>> cls = taskChildHashMap.get(clazz);
			for (Class<? extends StartupTask> cl : cls) {
				taskInDegreesHashMap.get(cl).setCount(taskInDegreesHashMap.get(cl).getCount() - 1);
				if (taskInDegreesHashMap.get(cl).getCount() == 0) {
					zeroInDegreesQueue.offer(cl);
				}
			}
		}

		// Tasks in a cycle never reach in-degree 0, so fewer tasks are sorted than given.
		if (sortList.size() != startTaskList.size()) {
			throw new RuntimeException(StringDecoder.decode(new byte[] {}, new byte[] {}));
		}

		return sortList;
	}

}
