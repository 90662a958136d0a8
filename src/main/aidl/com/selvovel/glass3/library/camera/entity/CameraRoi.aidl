package com.selvovel.glass3.library.camera.entity;

parcelable CameraRoi;
