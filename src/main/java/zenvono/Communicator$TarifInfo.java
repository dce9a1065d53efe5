package zenvono;
