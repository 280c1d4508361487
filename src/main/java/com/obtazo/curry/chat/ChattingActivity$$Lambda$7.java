/*
 * A list item click listener that passes all four arguments (adapter view, clicked view, position
 * and row id) to the static ChattingActivity.handleItemClick. It holds no state, so one instance
 * is shared.
 */
package com.obtazo.curry.chat;

import android.view.View;
import android.widget.AdapterView;

import java.lang.invoke.LambdaForm$Hidden;

final class ChattingActivity$$Lambda$7 implements AdapterView.OnItemClickListener {
    private static final ChattingActivity$$Lambda$7 instance = new ChattingActivity$$Lambda$7();

    private ChattingActivity$$Lambda$7() {
    }

    public static AdapterView.OnItemClickListener lambdaFactory$() {
        return instance;
    }

    @LambdaForm$Hidden
    public void onItemClick(AdapterView adapterView, View view, int i, long j) {
        ChattingActivity.handleItemClick(adapterView, view, i, j);
    }
}
