/*
 * Holds one registered voiceprint as a name and a feature array, stored as passed with no checks.
 */
package cn.altemex.vpr;

/**
 * 一个注册的声纹：名字和 512 维特征
 */
public class VprRegister {
	private String name;
	private float[] data;

	public VprRegister(String name, float[] data) {
		this.name = name;
		this.data = data;
	}

	public String getName() {
		return name;
	}

	public float[] getData() {
		return data;
	}
}
