/*
 * Shows the connection state as a banner on a dark gray background with white text, mapping each
 * ConnectionState to a string resource and calling the show or hide methods of ExpandableTextView.
 */
package com.obtazo.curry.chat;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.obtazo.curry.R;
import com.obtazo.curry.android.service.KeepConnectionAndroidService;
import com.obtazo.curry.widget.ExpandableTextView;

public class ConnectionStateTextView extends ExpandableTextView {
  public ConnectionStateTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Colors are reset on every call. LOGINED is the only state that hides the banner, CONNECTING
   * and SERVER_SELECTED share one message, and a state with no case changes only the colors.
   */
  public void show(KeepConnectionAndroidService.ConnectionState state) {
    setBackgroundColor(getResources().getColor(android.R.color.darker_gray));
    setTextColor(Color.WHITE);
    switch (state) {
    case LOGINNING:
      show(R.string.connection_state_loginning);
      break;
    case LOGINED:
      hide(R.string.connection_state_logined);
      break;
    case CONNECTING:
    case SERVER_SELECTED:
      show(R.string.connection_state_connectting);
      break;
    case DISCONNECTED:
      show(R.string.connection_state_disconnected);
      break;
    case WAITING_NETWORK_STATE:
      show(R.string.connection_state_waiting_for_hardware_network);
      break;
    case SCHEDULE_RECONNECT:
      show(R.string.connection_state_schedule_reconnect_later);
      break;
    case PREPARE:
      show(R.string.connection_state_prepare);
      break;
    case CONNECTED:
      show(R.string.connection_state_connected);
      break;
    }
  }
}
