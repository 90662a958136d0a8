package com.selvovel.glxss.common.memory;

parcelable SharedMemoryDescriptor;
