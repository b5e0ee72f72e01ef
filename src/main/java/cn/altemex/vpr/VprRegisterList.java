/*
 * Keeps a list of named 512-float vectors in memory and mirrors it as one file per entry in a
 * directory. The constructor creates the directory if it is missing, or else loads each file in it
 * that reads as exactly 512 floats. saveRegister and removeVprRegister change the list and the
 * files together. getAllData packs every vector into one flat array in list order.
 */
package cn.altemex.vpr;

import com.altemex.file.FileUtils;
import com.altemex.sdk.utils.SdkLogMgr;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VprRegisterList {
	private static final String TAG = "VprRegisterList";

	private List<VprRegister> list = new ArrayList<VprRegister>();
	private String path;

	public VprRegisterList(String path) {
		SdkLogMgr.d(TAG, "path:" + path);
		this.path = path;

		File filePath = new File(path);
		if (!filePath.exists()) {
			filePath.mkdirs();
		} else {
			File[] files = filePath.listFiles();
			// Only the directory's direct children are read, and files of any other length are
			// skipped.
			if (files != null && files.length > 0) {//>只能查一层
				for (File file : files) {
					String name = file.getName();
					float[] data = FileUtils.readFileFloats(file.getPath());
					if (data != null && data.length == 512)
						list.add(new VprRegister(name, data));
				}
			}
		}
	}

	public List<VprRegister> getList() {
		return list;
	}

	public boolean saveRegister(String name, float[] data) {
		boolean saved = false;
		try {
			// The path is built by plain concatenation, so the constructor's path must end with a
			// separator for the file to land inside the directory.
			String filePath = path + name;
			File f = new File(filePath);
			// If a file with that name already exists, false is returned and nothing is
			// overwritten; the length of data is not checked here.
			if (!f.exists()) {
				saved = FileUtils.writeFileFloats(filePath, data);
				if (saved) {
					list.add(new VprRegister(name, data));
				}
			} else
				return saved;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return saved;
	}

	public boolean isExitName(String name) {
		for (VprRegister register : list) {
			if (register.getName().equals(name)) {
				return true;
			}
		}
		return false;
	}

	public void removeVprRegister(VprRegister register) {
		// The list entry is removed by equals first, then the matching file is deleted only if it
		// is a regular file.
		list.remove(register);
		String filePath = path + register.getName();
		File f = new File(filePath);
		if (f.exists() && f.isFile()) {
			f.delete();
		}
	}

	public float[] getAllData() {
		// Example: three entries give a 1536-float array, with entry i starting at i*512. Each
		// entry is assumed to hold 512 floats, as loading enforces.
		float[] data = new float[512 * list.size()];
		int index = 0;
		for (VprRegister register : list) {
			System.arraycopy(register.getData(), 0, data, index * 512, register
					.getData().length);
			index++;
		}
		return data;
	}

	public int getCount() {
		return list.size();
	}

	public VprRegister getVprRegisterByName(String name) {
		for (VprRegister register : list) {
			if (register.getName().equals(name)) {
				return register;
			}
		}
		return null;
	}
}
