package com.selvovel.glass3.core.camera;

import com.selvovel.glxss.common.memory.SharedMemoryDescriptor;

// Preview frames: the service hands over the shared memory once, then signals each new frame in it.
interface IUVCServiceOnFrameAvailable {
    void onFrameCreated(in SharedMemoryDescriptor memory, int frameSize);
    void onFrameAvailable();
}
