package com.ralvotec.scannerserver;

parcelable BarcodeDataParcel;
