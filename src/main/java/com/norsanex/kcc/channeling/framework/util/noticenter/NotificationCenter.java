/*
 * A publish/subscribe hub for the whole process. Observers register a callback under a string key,
 * and posting that key runs every callback registered for it, in registration order, on the
 * posting thread. The single instance holds a map from each key to an insertion-ordered map of
 * observer to callback. Access to that map is guarded by locking on it. Posting copies the
 * callbacks while holding the lock and runs them after releasing it.
 */
package com.norsanex.kcc.channeling.framework.util.noticenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NotificationCenter {

	/**
	 * Created eagerly, so getDefaultCenter never returns null and needs no locking.
	 */
	private static final NotificationCenter defaultCenter = new NotificationCenter();

	// 키별 옵저버 목록 (등록 순서 유지)
	private final Map<String, LinkedHashMap<Object, NotificationCenterRunnable>> observers = new HashMap<>();

	public interface NotificationCenterRunnable {
		void run(String name, Object sender, HashMap<String, Object> userInfo);
	}

	private NotificationCenter() {
	}

	public static NotificationCenter getDefaultCenter() {
		return defaultCenter;
	}

	/**
	 * 같은 옵저버를 다시 등록하면 runnable을 교체한다.
	 */
	public void addObserverForKey(String key, Object observer, NotificationCenterRunnable runnable) {
		synchronized (observers) {
			LinkedHashMap<Object, NotificationCenterRunnable> map = observers.get(key);
			if (map == null) {
				map = new LinkedHashMap<>();
				observers.put(key, map);
			}
			// Observers are matched by equals/hashCode. Registering the same observer again
			// replaces its runnable but keeps its original position, because LinkedHashMap does
			// not reorder a key that is already present.
			map.put(observer, runnable);
		}
	}

	/**
	 * 호출한 스레드에서 해당 키의 옵저버를 실행한다.
	 */
	public void postNotification(String key, Object sender, HashMap<String, Object> userInfo) {
		List<NotificationCenterRunnable> runnables;
		synchronized (observers) {
			LinkedHashMap<Object, NotificationCenterRunnable> map = observers.get(key);
			if (map == null) {
				// A key with no registrations is a no-op.
				return;
			}
			// The snapshot lets callbacks register observers during dispatch without a
			// ConcurrentModificationException, and no callback runs while the lock is held.
			runnables = new ArrayList<>(map.values());
		}
		if (userInfo == null) {
			// Callbacks always receive a map, never null, so they can call get without a null
			// check.
			userInfo = new HashMap<>();
		}
		for (NotificationCenterRunnable runnable : runnables) {
			runnable.run(key, sender, userInfo);
		}
	}

} // end \of NotificationCenter
