package com.selvovel.glass3.core.camera;

import com.selvovel.glxss.common.memory.SharedMemoryDescriptor;

// Recorded audio: the shared memory once, then the length of each block written into it.
interface IUVCServiceRecordAudioCallback {
    void onAudioDataCreate(in SharedMemoryDescriptor desc, int memorySize);
    void onAudioDataAvailable(int audioDataLength);
}
