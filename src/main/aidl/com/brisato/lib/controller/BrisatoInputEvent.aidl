package com.brisato.lib.controller;

parcelable BrisatoInputEvent;
