package com.selvovel.glass3.library.boot;

parcelable FirmwareInfo;
