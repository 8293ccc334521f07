package com.galbevia.MyCleaner.ecosystem
