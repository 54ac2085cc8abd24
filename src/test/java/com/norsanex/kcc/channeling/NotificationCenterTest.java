/*
 * Checks the default NotificationCenter's key dispatch: an observer added for TEST_KEY ignores a
 * post of another key and receives the posted userInfo on a post of its own key. It runs as plain
 * JUnit, without AppTest's reset of the observer map.
 */
package com.norsanex.kcc.channeling;

import com.norsanex.kcc.channeling.framework.util.noticenter.NotificationCenter;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class NotificationCenterTest {
    @Test
    public void observerRunsOnAPostOfItsKeyAndNotOfAnother() {
        List<Object> seen = new ArrayList<>();
        NotificationCenter.getDefaultCenter().addObserverForKey("TEST_KEY", this, (name, sender, userInfo) -> seen.add(userInfo.get("linkUrl")));
        HashMap<String, Object> userInfo = new HashMap<>();
        userInfo.put("linkUrl", "https://app.portal.example/a");
        // The same map is posted under another key, so an empty list shows that dispatch goes by
        // key.
        NotificationCenter.getDefaultCenter().postNotification("TEST_OTHER_KEY", this, userInfo);
        assertEquals(Collections.emptyList(), seen);
        NotificationCenter.getDefaultCenter().postNotification("TEST_KEY", this, userInfo);
        assertEquals(Collections.singletonList("https://app.portal.example/a"), seen);
    }
}
