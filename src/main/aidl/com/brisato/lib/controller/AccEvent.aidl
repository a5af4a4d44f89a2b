package com.brisato.lib.controller;

parcelable AccEvent;
