/*
 * Checks the row views of MemberListViewAdapter. Each row's CircleImageView takes the member's
 * image string as its tag and gets a drawable. The "horizontal" layout gives rows WRAP_CONTENT
 * width, and another layout string gives MATCH_PARENT. A row passed back as convertView is reused
 * and rebound to the new position.
 */
package com.jalrator.com.ui.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.jalrator.com.R;
import com.jalrator.com.WatchMemberInfo;
import com.jalrator.com.view.CircleImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MemberListViewAdapterTest {

    @Test
    public void rowsShowEachMembersAvatarInTheChosenLayout() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListView list = new ListView(activity);
        MemberListViewAdapter adapter = new MemberListViewAdapter(Arrays.asList(
                new WatchMemberInfo("file:///a.png", "u1"), new WatchMemberInfo("file:///b.png", "u2")), activity, "horizontal");
        list.setAdapter(adapter);
        // A null convertView makes the adapter inflate a fresh row for item 1.
        View row = adapter.getView(1, null, list);
        CircleImageView avatar = row.findViewById(R.id.circle_image_view);
        assertEquals("file:///b.png", avatar.getTag());
        assertNotNull(avatar.getDrawable());
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, row.getLayoutParams().width);
        // Passing the same row back for position 0 returns that view, now rebound, so the tag
        // changes from b.png to a.png.
        assertSame(row, adapter.getView(0, row, list));
        assertEquals("file:///a.png", avatar.getTag());

        // An empty layout string selects the full-width row.
        View vertical = new MemberListViewAdapter(Arrays.asList(new WatchMemberInfo("file:///c.png", "u3")), activity, "")
                .getView(0, null, list);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, vertical.getLayoutParams().width);
    }
}
