/*
 * Finds which of a set of preferred apps can receive a send intent and returns ready-to-launch
 * actions for them. getActions queries the package manager once per distinct MIME type, then walks
 * the requested targets in insertion order and attaches the first matching installed activity to
 * each action. getInviteFriendActivities supplies two plain-text targets, and hasMatchedActivity
 * checks whether any default activity handles a given intent.
 */
package com.obtazo.curry.targetedintent;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.obtazo.curry.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class TargetedIntentMatcher {
    private static List<TargetedAction> getActions(final Context context, Map<TargetIntent, TargetedAction> targets) {
        PackageManager pkgMgr = context.getPackageManager();
        // A set, so targets that share a MIME type cause only one query.
        Set<TargetIntent.Type> types = new HashSet<>();
        for (TargetIntent targetIntent : targets.keySet()) {
            types.add(targetIntent.getType());
        }
        List<Intent> intents = new ArrayList<>();
        for (TargetIntent.Type type : types) {
            intents.add(type.toIntent(Intent.ACTION_SEND));
        }
        // Results from all types are merged, so one package may appear several times; only its
        // first match is used below.
        List<ResolveInfo> infos = new ArrayList<>();
        for (Intent intent : intents) {
            infos.addAll(pkgMgr.queryIntentActivities(intent, 0));
        }
        final Map<String, TargetedAction> invites = new LinkedHashMap<>();
        for (Map.Entry<TargetIntent, TargetedAction> entry: targets.entrySet()) {
            TargetIntent targetIntent = entry.getKey();
            TargetedAction targetedAction = entry.getValue();
            String targetPackage = targetIntent.getPackageName();
            // A package already matched is skipped, so a later target with the same package is
            // dropped and its action never gets a target.
            if (!invites.containsKey(targetPackage)) {
                for (ResolveInfo info : infos) {
                    if (StringUtils.equals(targetPackage, info.activityInfo.packageName)) {
                        ApplicationInfo applicationInfo;
                        try {
                            applicationInfo = pkgMgr.getApplicationInfo(info.activityInfo.packageName, 0);
                        } catch (PackageManager.NameNotFoundException e) {
                            // If the package can no longer be found, the loop moves on to the next
                            // resolved activity instead of failing.
                            continue;
                        }
                        LaunchableActivity launchableActivity = new LaunchableActivity(
                                pkgMgr.getApplicationLabel(applicationInfo).toString(),
                                pkgMgr.getApplicationIcon(applicationInfo),
                                info.activityInfo.packageName,
                                info.activityInfo.name);
                        targetedAction.setTarget(launchableActivity);
                        invites.put(targetPackage, targetedAction);
                        break;
                    }
                }
            }
        }

        // Targets with no resolved activity are left out; for example, if only the first package
        // is installed, the list holds just its action, in the map's insertion order.
        return new ArrayList<> (invites.values());
    }

    public static List<TargetedAction> getInviteFriendActivities(final Context context, String url) {
        Map<TargetIntent, TargetedAction> inviteFriendMatchingPackages = new LinkedHashMap<>();
        inviteFriendMatchingPackages.put(
                new TargetIntent("com.whatsapp", TargetIntent.Type.PLAIN_TEXT),
                new TextInviteAction(context, url, "whatsapp", R.drawable.icon_invite_friend_whatsapp) );
        inviteFriendMatchingPackages.put(
                new TargetIntent("jp.naver.line.android", TargetIntent.Type.PLAIN_TEXT),
                new TextInviteAction(context, url, "line", R.drawable.icon_invite_friend_line) );
        return getActions(context, inviteFriendMatchingPackages);
    }

    public static boolean hasMatchedActivity(Context context, Intent intent) {
        // MATCH_DEFAULT_ONLY counts only activities that accept CATEGORY_DEFAULT, the ones an
        // implicit startActivity call can reach.
        return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

}
