package com.zennorel.mobile.services
