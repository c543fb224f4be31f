/*
 * Callbacks through which a set of indexed playback windows reports stream, window state,
 * selection, drag, recording, paging and player-result events to its host.
 */
package com.mm.android.direct.cctv.listener;

public interface WindowEventListener {

	void onStreamStartRequest(int index);

	void onStreamInfo(String mediaInfo, int type, int winIndex);

	void onStreamPlayed(int index);

	void onWindowOpened(int ret);

	void onWindowClosed(int index);

	void onWindowPlayStateChange(int cmd, boolean bSuc, int index);

	void onWindowModeChange(boolean isFullScreen, int index);

	/**
	 * Both the newly selected and previously selected window indices are passed.
	 */
	void onSelectWinIndexChange(int curIndex, int preIndex);

	void onWindowSelected(int index);

	void onMovingWindow(int fromIndex, float dx, float dy);

	void onMoveWindowBegin(int fromIndex);

	/**
	 * Only this callback returns a value, letting the host answer the end of a window drag.
	 */
	boolean onMoveWindowEnd(int fromIndex, float dx, float dy);

	void onRecordStop(int index,int result);

	void onPageChange(int pageSize, int pageIndex, int page);

	void onPlayerResult(int result, int type, int index);

	void setFullScreen(boolean isFullScreen);
}
