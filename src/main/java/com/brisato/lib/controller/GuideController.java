package com.brisato.lib.controller;

public interface GuideController {
	boolean showGuide(String prefix);

	void removeGuide();

	boolean isGuideShowing();

	void setOffsetRatio(float offsetRatio);
}
