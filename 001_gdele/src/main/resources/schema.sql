CREATE TABLE IF NOT EXISTS account (aid INT PRIMARY KEY, aname VARCHAR(100), nid INT, address VARCHAR(50), account DOUBLE, used DOUBLE, sync INT);
CREATE TABLE IF NOT EXISTS node (nid INT PRIMARY KEY, name VARCHAR(100), pid INT, code VARCHAR(50), ntype INT);
CREATE TABLE IF NOT EXISTS notice (noid VARCHAR(32) PRIMARY KEY, title VARCHAR(200), ntype INT, content VARCHAR(500), rstate INT, creator INT, iscast INT);
CREATE TABLE IF NOT EXISTS student (sid INT PRIMARY KEY, nid INT);
CREATE TABLE IF NOT EXISTS noticereceive (noid VARCHAR(32), sid INT, rsstate INT, PRIMARY KEY (noid, sid));
CREATE TABLE IF NOT EXISTS backup (nid VARCHAR(20), month VARCHAR(6), eleused DOUBLE, waterused DOUBLE, eletotal DOUBLE, watertotal DOUBLE, eleyue DOUBLE, wateryue DOUBLE, PRIMARY KEY (nid, month));
CREATE TABLE IF NOT EXISTS waitupd (type VARCHAR(10), account VARCHAR(20), nodeid VARCHAR(20));
