/*
 * Holds compile-time configuration flags; DEVELOPER_MODE is fixed false here.
 */
package com.belvitra.dev.utils;

public class Constant {

	/**
	 * @category 常量配置
	 */
	public static class Config {

		// 测试阶段，将DEVELOPER_MODE设为true，可以忽略一些条件判断，
		// 如时间、坐标等，在上线前，请修改为false

		public static final boolean DEVELOPER_MODE = false;

	}
}
