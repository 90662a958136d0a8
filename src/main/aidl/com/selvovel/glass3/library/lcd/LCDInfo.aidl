package com.selvovel.glass3.library.lcd;

parcelable LCDInfo;
