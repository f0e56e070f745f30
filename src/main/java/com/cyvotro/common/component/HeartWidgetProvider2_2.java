/*
 * Inherits all widget behavior from BaseHeartWidgetProvider without any changes.
 */
package com.cyvotro.common.component;

public class HeartWidgetProvider2_2 extends BaseHeartWidgetProvider {
}
