/*
 * Reports JVM memory figures from Runtime and a snapshot of every thread reachable from the root
 * thread group, each wrapped in a small value object. Memory and ThreadProperty are inner classes,
 * so the static methods build them through the shared INST instance. getThreads climbs to the root
 * group, then visitThreadGroup recurses depth-first, adding one ThreadProperty per thread tagged
 * with its own group's name.
 */
package com.sylelix.lang;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 运行时取得信息
 */
public class RuntimeUtil implements Serializable {
 	/**
 	 * Outer instance needed so static methods can construct the non-static inner classes.
 	 */
 	public final static RuntimeUtil INST = new RuntimeUtil();
	
	public class Memory implements Serializable, Cloneable {
 		private long	total, used, free;
		
		public Memory(long total, long used, long free) {
 			this.total = total;
 			this.used = used;
 			this.free = free;
 		}
		
		public long getFree() {
 			return free;
 		}
		
		public long getTotal() {
 			return total;
 		}
		
		public long getUsed() {
 			return used;
 		}
		
		public String toString() {
 			// Sizes are shown in whole kilobytes by integer division, so 1,536,000 bytes becomes
 			// 1500 and prints as 1,500.
 			DecimalFormat	formatter = new DecimalFormat("###,###,###,###,###,###");
			
			String	out = "";
			out += "Total = " + formatter.format(total / 1024) + " K bytes, ";
			out += "Free  = " + formatter.format(free / 1024) + " K bytes, ";
			out += "Used  = " + formatter.format(used / 1024) + " K bytes";
			
			return out;
 		}
		
		@Override
		public Object clone() throws CloneNotSupportedException {
 			return super.clone();
 		}
	};
	
	public class ThreadProperty implements Serializable, Cloneable {
 		private String	name;
		private int		priority;
		private String	groupName;
		
		private boolean	alive;
		private boolean	daemon;
		private boolean	interrupted;
		
		public ThreadProperty(String name, int priority, String groupName) {
 			this.name = name;
 			this.priority = priority;
 			this.groupName = groupName;
 		}
		
		public ThreadProperty(String name, int priority, String groupName,
				boolean alive, boolean daemon, boolean interrupted) {
 			this.name = name;
 			this.priority = priority;
 			this.groupName = groupName;
			
 			this.alive = alive;
 			this.daemon = daemon;
 			this.interrupted = interrupted;
 		}
		
		public String getGroupName() {
 			return groupName;
 		}
		
		public String getName() {
 			return name;
 		}
		
		public int getPriority() {
 			return priority;
 		}
		
		public boolean isAlive() {
 			return alive;
 		}
		
		public boolean isDaemon() {
 			return daemon;
 		}
		
		public boolean isInterrupted() {
 			return interrupted;
 		}
		
		public String toString() {
 			String	out = "";
			out += "Name = " + name + "; ";
			out += "Priority = " + priority + "; ";
			out += "Group = " + groupName;
			
			return out;
 		}
		
		@Override
		public Object clone() throws CloneNotSupportedException {
 			return super.clone();
 		}
	};
	
	public static Memory getMemory() {
		// Used is derived as total minus free, and each figure is read with its own Runtime call.
		return INST.new Memory(Runtime.getRuntime().totalMemory(),
				Runtime.getRuntime().totalMemory()
						- Runtime.getRuntime().freeMemory(),
				Runtime.getRuntime().freeMemory());
	}
	
	public static ThreadProperty[] getThreads() {
		// Find the root thread group
		ThreadGroup rootThreadGroup = Thread.currentThread().getThreadGroup();
		while (rootThreadGroup.getParent() != null) {
			rootThreadGroup = rootThreadGroup.getParent();
		}
		
		// Visit each thread group
		List list = new ArrayList();
		visitThreadGroup(rootThreadGroup, list);
		
		ThreadProperty[] threads = (ThreadProperty[]) list.toArray(new ThreadProperty[0]);
		list.clear();
		
		return threads;
	}
	
	private static void visitThreadGroup(ThreadGroup group, List list) {
		// Get group name
		String groupName = null;
		// ThreadGroup.toString gives the class name plus the group's name and max priority, so
		// dropping the java.lang. prefix leaves just ThreadGroup[...].
		if (group.toString().startsWith("java.lang.")) {
 			groupName = group.toString().substring("java.lang.".length());
 		} else {
 			groupName = group.toString();
 		}
		
		// Get threads in `group'
		int numThreads = group.activeCount();
		// activeCount is only an estimate and enumerate silently drops threads that do not fit, so
		// the array gets twice the room and the count that enumerate returns is used from here on.
		Thread[] threads = new Thread[numThreads * 2];
		numThreads = group.enumerate(threads, false);
		
		// Enumerate each thread in `group'
		for (int i = 0; i < numThreads; i++) {
			ThreadProperty thread = INST.new ThreadProperty(threads[i].getName(),
					threads[i].getPriority(), groupName, threads[i].isAlive(),
					threads[i].isDaemon(), threads[i].isInterrupted());
			list.add(thread);
 		}
		
		// Get thread subgroups of `group'
		int numGroups = group.activeGroupCount();
		ThreadGroup[] groups = new ThreadGroup[numGroups * 2];
		// Subgroups are listed non-recursively and then visited by this method itself, so each
		// thread is tagged with its immediate group's name.
		numGroups = group.enumerate(groups, false);
		
		// Recursively visit each subgroup
		for (int i = 0; i < numGroups; i++) {
 			visitThreadGroup(groups[i], list);
 		}
	}
}
