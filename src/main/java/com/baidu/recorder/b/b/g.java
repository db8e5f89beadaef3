/*
 * Camera preview callback: stores each frame in a, or l's result when l is set, passes it to
 * access$4900, then requeues the buffer.
 */
package com.baidu.recorder.b.b;

import android.hardware.Camera;

class g implements Camera.PreviewCallback {
	final f a;
	
	g(f preview) {
		this.a = preview;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		a.a=data;
		// 有帧处理器时用处理后的数据替换原始帧
		if (a.l != null) {
			a.a = a.l.a(data);
		}
		f.access$4900(a, a.a);
		camera.addCallbackBuffer(data);
	}

}
