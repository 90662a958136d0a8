package com.selvovel.glass3.core.camera;

import com.selvovel.glxss.common.memory.SharedMemoryDescriptor;

// A still picture: the shared memory holding the frame, then the signal that it is written.
interface IUVCServicePictureCallback {
    void onFrameCreated(in SharedMemoryDescriptor memory, int frameSize, int width, int height);
    void onFrameAvailable();
}
