create table orders(id int primary key, customer varchar, amount decimal(10,2), status int, created date);
