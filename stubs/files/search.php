<!DOCTYPE html>
<html><head><meta charset="utf-8"><title>搜索</title></head>
<body><form action="search.php"><input name="q"> <button>搜索</button></form></body></html>
