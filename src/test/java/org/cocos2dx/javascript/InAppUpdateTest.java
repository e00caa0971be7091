package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.play.core.appupdate.PlayStoreState;
import com.google.android.play.core.install.model.ActivityResult;
import com.google.android.play.core.install.model.InstallStatus;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * In-app update as the game calls InAppUpdateHelper; the store's update screen answers through
 * AppActivity.onActivityResult. Flexible starts leave their progress listeners on the helper's
 * static manager, so a script can reach the game more than once: scripts are compared deduplicated.
 */
public class InAppUpdateTest extends GameTestBase {
    private static final int IMMEDIATE = AppActivity.activityResultCodeForGooglePlayUpdateImmediate;
    private static final int FLEXIBLE = AppActivity.activityResultCodeForGooglePlayUpdateFlexible;

    @Before
    public void resetStore() {
        PlayStoreState.reset();
    }

    /** What reached the game's JS since the last clear, each script once, in order. */
    private static List<String> jsOnce() {
        return new ArrayList<>(new LinkedHashSet<>(js()));
    }

    /** The game's check, with the store's answer run. */
    private List<String> check(int type, int flexibleDays, int immediateDays) {
        clearLogs();
        InAppUpdateHelper.checkUpdateAvailable(type, flexibleDays, immediateDays,
                "upResult", "upConfirm", "upRestart", "upProgress", "upCancel");
        idle();
        return jsOnce();
    }

    /** The store screen opened since the last call, or null. */
    private IntentForResult opened() {
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** The screen opened with intent answers resultCode, as Android delivers it. */
    private List<String> answer(Intent intent, int resultCode) {
        clearLogs();
        shadowOf(activity).receiveResult(intent, resultCode, null);
        idle();
        return jsOnce();
    }

    @Test
    public void checkReportsEachStoreAnswer() {
        assertEquals(List.of("upResult(0)"), check(1, -1, -1));
        PlayStoreState.updateAvailability = 0;
        assertEquals(List.of("upResult(0)"), check(1, -1, -1));
        PlayStoreState.reachable = false;
        assertEquals(List.of("upResult(0)"), check(1, -1, -1));
        assertNull(opened());

        PlayStoreState.reset();
        PlayStoreState.updateAvailability = 2;
        PlayStoreState.installStatus = InstallStatus.DOWNLOADED;
        assertEquals(List.of("upRestart(1)"), check(1, -1, -1));
        assertNull(opened());

        PlayStoreState.installStatus = InstallStatus.UNKNOWN;
        PlayStoreState.updateAvailability = 3;
        assertEquals(List.of("upResult(2, 1)"), check(1, -1, -1));
        IntentForResult resumed = opened();
        assertEquals(IMMEDIATE, resumed.requestCode);
        assertEquals(1, resumed.intent.getIntExtra(PlayStoreState.EXTRA_UPDATE_TYPE, -1));
    }

    @Test
    public void flexibleUpdateReportsProgressThenRestartAndInstalls() {
        PlayStoreState.updateAvailability = 2;
        assertEquals(List.of("upResult(1, 0)",
                "upProgress('1310720', '5242880')", "upProgress('2621440', '5242880')",
                "upProgress('3932160', '5242880')", "upProgress('5242880', '5242880')",
                "upRestart(0)"), check(0, -1, -1));
        IntentForResult screen = opened();
        assertEquals(FLEXIBLE, screen.requestCode);
        assertEquals(0, screen.intent.getIntExtra(PlayStoreState.EXTRA_UPDATE_TYPE, -1));
        assertEquals(List.of("upConfirm(0)"), answer(screen.intent, Activity.RESULT_OK));

        InAppUpdateHelper.completeUpdate();
        assertEquals(InstallStatus.INSTALLED, PlayStoreState.installStatus);
    }

    @Test
    public void cancelledImmediateUpdateIsAskedAgain() {
        PlayStoreState.updateAvailability = 2;
        assertEquals(List.of("upResult(1, 1)"), check(1, -1, -1));
        IntentForResult screen = opened();
        assertEquals(IMMEDIATE, screen.requestCode);
        assertEquals(List.of(), answer(screen.intent, Activity.RESULT_CANCELED));
        IntentForResult again = opened();
        assertEquals(IMMEDIATE, again.requestCode);
        assertEquals(1, again.intent.getIntExtra(PlayStoreState.EXTRA_UPDATE_TYPE, -1));
    }

    @Test
    public void cancelledImmediateUpdateIsAskedAgainOnlyWhileAvailableAndAllowed() {
        PlayStoreState.updateAvailability = 2;
        check(1, -1, -1);
        Intent screen = opened().intent;
        PlayStoreState.immediateAllowed = false;
        assertEquals(List.of(), answer(screen, Activity.RESULT_CANCELED));
        assertNull(opened());
        PlayStoreState.immediateAllowed = true;
        PlayStoreState.updateAvailability = 1;
        assertEquals(List.of(), answer(screen, Activity.RESULT_CANCELED));
        assertNull(opened());
        PlayStoreState.reachable = false;
        assertEquals(List.of("upResult(0)"), answer(screen, Activity.RESULT_CANCELED));
        assertNull(opened());
    }

    @Test
    public void failedOrCancelledUpdateReachesTheCancelCallback() {
        PlayStoreState.updateAvailability = 2;
        check(1, -1, -1);
        Intent immediate = opened().intent;
        assertEquals(List.of("upCancel(1, 0)"), answer(immediate, ActivityResult.RESULT_IN_APP_UPDATE_FAILED));

        check(0, -1, -1);
        Intent flexible = opened().intent;
        assertEquals(List.of("upCancel(0, 0)"), answer(flexible, ActivityResult.RESULT_IN_APP_UPDATE_FAILED));
        assertEquals(List.of("upCancel(0, 1)"), answer(flexible, Activity.RESULT_CANCELED));

        // An answer to another request of the activity is not the update's.
        Intent other = new Intent("org.example.OTHER");
        activity.startActivityForResult(other, 5);
        assertEquals(List.of(), answer(other, Activity.RESULT_CANCELED));
    }

    /**
     * A check while the store holds no downloaded update (a flexible start leaves one): the first
     * script that reached the game, and the request code of the screen opened, if any.
     */
    private String choose(int type, int flexibleDays, int immediateDays) {
        PlayStoreState.installStatus = InstallStatus.UNKNOWN;
        String first = check(type, flexibleDays, immediateDays).get(0);
        IntentForResult screen = opened();
        return screen == null ? first : first + " " + screen.requestCode;
    }

    @Test
    public void stalenessAndAllowedTypesChooseTheMode() {
        PlayStoreState.updateAvailability = 2;
        PlayStoreState.clientVersionStalenessDays = 7;
        assertEquals("upResult(1, 1) " + IMMEDIATE, choose(0, 3, 7));
        assertEquals("upResult(1, 0) " + FLEXIBLE, choose(1, 7, 8));
        assertEquals("upResult(0)", choose(1, 8, 9));
        assertEquals("upResult(1, 0) " + FLEXIBLE, choose(0, -1, 7));

        // Staleness picks immediate, the store allows only flexible: the other mode of the chosen one.
        PlayStoreState.immediateAllowed = false;
        assertEquals("upResult(1, 0) " + FLEXIBLE, choose(0, 3, 7));
        PlayStoreState.flexibleAllowed = false;
        assertEquals("upResult(0)", choose(0, 3, 7));

        // No staleness: the requested mode, or the other one when only that is allowed.
        PlayStoreState.clientVersionStalenessDays = null;
        PlayStoreState.immediateAllowed = true;
        assertEquals("upResult(1, 1) " + IMMEDIATE, choose(0, 3, 7));

        // An update in progress resumes in the other mode when the requested one isn't allowed.
        PlayStoreState.updateAvailability = 3;
        assertEquals("upResult(2, 1) " + IMMEDIATE, choose(0, -1, -1));
        PlayStoreState.immediateAllowed = false;
        assertEquals("upResult(0)", choose(0, -1, -1));
    }
}
